package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Typed BaseModelContainer for TextSetting items; it adds no members.
 */
public class TextSettings extends BaseModelContainer<TextSetting> {

}
