/*
 * Holds the apps and the usage history for a RankingSorter built with this context. Callers fill
 * both lists, then call rank.
 */
package com.mivorio.dev86290.app235165;

import java.util.ArrayList;
import java.util.List;

/** The apps to rank and their usage history, ranked by a RankingSorter. */
final class RankingContext {
	final List apps = new ArrayList();
	final List history = new ArrayList();
	private final RankingAlgorithm algorithm = new RankingSorter(this, (byte) 0);

	/** Orders apps by their weighted history, most used first. */
	void rank() {
		algorithm.rank(apps, history);
	}
}
