/*
 * Hands out one process-wide P2PSessionManagerImpl, built on the first request. Construction wires
 * a P2PNetworkingManagerImpl with two Pusher protocol managers, public first and presence second.
 * It then wraps that in the session manager and registers the session manager on the event bus.
 */
package com.elrinix.musicstand.sessions;

import com.elrinix.musicstand.sessions.pusher.P2PPusherPresenceNetworkingProtocolManager;
import com.elrinix.musicstand.sessions.pusher.P2PPusherPublicNetworkingProtocolManager;
import com.elrinix.pco.bus.BusProvider;

public class P2PSessionManagerFactory
{
    private P2PSessionManagerImpl p2pSessionManager;
    private Object p2pSessionMangerLock = new Object();

    /**
     * inner class with initialization on demand pattern
     */
    private static class P2PSessionManagerFactoryHolder
    {
        /**
         * Created when the holder class is first loaded, which the JVM does once and thread-safely
         * on the first getInstance call.
         */
        private static P2PSessionManagerFactory uniqueInstance = new P2PSessionManagerFactory();

        static P2PSessionManagerFactory getUniqueInstance()
        {
            return uniqueInstance;
        }
    }
    public static final P2PSessionManagerFactory getInstance()
    {
        return P2PSessionManagerFactoryHolder.getUniqueInstance();
    }

    public P2PSessionManagerImpl getSessionManager()
    {
        // The lock makes the null check and construction atomic, so concurrent callers cannot
        // build two managers or register twice on the bus.
        synchronized (p2pSessionMangerLock)
        {
            if (p2pSessionManager == null)
            {
                P2PNetworkingManager networkingManager = new P2PNetworkingManagerImpl();
                // Each protocol manager gets a reference back to the aggregator. Adding the public
                // one first makes it win ties in merged lists and answer peerId first.
                networkingManager.addNetworkingProtocolManager(new P2PPusherPublicNetworkingProtocolManager(networkingManager));
                networkingManager.addNetworkingProtocolManager(new P2PPusherPresenceNetworkingProtocolManager(networkingManager));

                p2pSessionManager = new P2PSessionManagerImpl(networkingManager);

                // Registration lets the session manager receive bus events; it runs only on the
                // first build, so the instance is registered once.
                BusProvider.getInstance().register(p2pSessionManager);
            }
        }
        return p2pSessionManager;

    }

    /**
     * Private, so instances come only through the holder.
     */
    private P2PSessionManagerFactory()
    {
    }
}
