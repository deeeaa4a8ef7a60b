package com.mivorio.dev86290.app235165;

/** An ad network that describes its ads with AdInfo. Plain stand-in: no network is reached. */
interface AdInfoProvider {
}
