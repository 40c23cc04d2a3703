/*
 * Checks App.filterBlackListedWords: a listed word matched whole in any case becomes one star per
 * letter, the empty entry masks nothing, and a word joined to letters stays while one after a
 * digit is masked.
 */
package com.tellelor.game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

/** App.filterBlackListedWords: the chat's masking of black-listed words. */
public class WordFilterTest {
	static final LinkedList<String> WORDS = new LinkedList<String>(Arrays.asList("Idiot", "", "damn"));

	@Test
	public void wholeWordsAreStarredWhateverTheirCaseAndTheRestKeepsItsCase() {
		assertEquals("You *****, ****! ****", App.filterBlackListedWords("You IDIOT, Damn! damn", WORDS));
	}

	@Test
	public void aWordJoinedToLettersStaysButNotOneJoinedToDigits() {
		assertEquals("idiotic damnation, superidiot, 5*****", App.filterBlackListedWords("idiotic damnation, superidiot, 5idiot", WORDS));
	}
}
