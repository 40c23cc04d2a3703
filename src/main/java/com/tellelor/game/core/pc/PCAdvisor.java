package com.tellelor.game.core.pc;

import java.util.List;

public interface PCAdvisor {
	/**
	 * cardGo are the selected card ids and cardLeft the rest of the hand; returns the ids to
	 * select as well, or null for no suggestion.
	 */
	List<Byte> suggest(Object currentMove, List<Byte> cardGo, List<Byte> cardLeft);
	
	List<Byte> sort(List<Byte> cardLeft);
}
