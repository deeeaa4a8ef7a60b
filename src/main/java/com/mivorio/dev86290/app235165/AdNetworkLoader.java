package com.mivorio.dev86290.app235165;

/** Plain stand-in for a fallback ad network that AdFallbackManager can hold; it shows no ads. */
final class AdNetworkLoader {
}
