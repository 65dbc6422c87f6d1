/*
 * Reports whether the audio player service is bound and its interface, which may be null.
 */
package com.elrinix.musicstand.audioplayer.ui

import com.elrinix.musicstand.audioplayer.AudioPlayerInterface

interface AudioPlayerInterfaceProvider {
    val audioPlayerServiceBound: Boolean
    val audioPlayerInterface: AudioPlayerInterface?
}
