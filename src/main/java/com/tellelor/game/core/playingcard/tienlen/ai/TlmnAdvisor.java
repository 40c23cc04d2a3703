/*
 * Suggests which cards to add to a player's selection so that the selection becomes a playable
 * combination, and reorders a hand for display. Byte ids arrive from the caller and are turned
 * into TienLenCard objects through CardUtil's tables. The private suggest groups every card in
 * hand by evaluate value and picks a search based on the shape of the last move, or on no last
 * move at all. searchSequence, searchSameTypeSequence and searchPair each complete the selection
 * from that grouping, and validateResult filters what they find. The ids are then mapped back
 * through CardUtil's tables. sort keeps a strategy counter between calls, and the nested Util
 * class classifies a list of cards into a fire type.
 */
package com.tellelor.game.core.playingcard.tienlen.ai;

import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.playingcard.CardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The only mutable state is sortStrategy and minorSequencePairSupported. The result of sort
 * therefore depends on how many times it has been called on this instance.
 */
public class TlmnAdvisor implements PCAdvisor {

    /**
     * These are the values of sortStrategy. sort steps through them in the order 0, 1, 2 and then
     * wraps back to 0.
     */
    private static final int SORT_ASC = 0;
    private static final int SORT_PAIR = 1;
    private static final int SORT_SEQUENCE = 2;

    /**
     * When false, searchLongestBand stops its scan for consecutive pairs at three pairs instead of
     * two.
     */
    private boolean minorSequencePairSupported = true;
    /**
     * Starts at SORT_ASC, so the first call to sort uses SORT_PAIR, the second SORT_SEQUENCE and
     * the third SORT_ASC.
     */
    private int sortStrategy = SORT_ASC;

    @Override
    public List<Byte> suggest(Object currentMove, List<Byte> cardGo, List<Byte> cardLeft) {
        // A null selection, or a null or empty list of remaining cards, gives no suggestion. A
        // null currentMove is allowed and is treated as an empty last move, in which case the
        // player leads.
        if (cardGo == null || cardLeft == null || cardLeft.isEmpty()) {
            return null;
        }
        // The cast assumes currentMove holds byte ids of the same kind as cardGo and cardLeft.
        List<Byte> lastMove = (List<Byte>) currentMove;
        ArrayList<TienLenCard> lastMoveCards = new ArrayList<>(lastMove == null ? 0 : lastMove.size());
        ArrayList<TienLenCard> selectedCards = new ArrayList<>(cardGo.size());
        ArrayList<TienLenCard> leftCards = new ArrayList<>(cardLeft.size());
        if (lastMove != null) {
            for (Byte id : lastMove) {
                // Every id goes through CardUtil.svrIdById on the way in and through idBySvrId on
                // the way out, so both tables must cover each id passed in.
                lastMoveCards.add(TienLenCard.create(CardUtil.svrIdById.get(id)));
            }
        }
        for (Byte id : cardGo) {
            selectedCards.add(TienLenCard.create(CardUtil.svrIdById.get(id)));
        }
        for (Byte id : cardLeft) {
            leftCards.add(TienLenCard.create(CardUtil.svrIdById.get(id)));
        }
        // cardGo is the player's current selection. The private overload returns only the cards to
        // add to it, not the selection itself.
        List<TienLenCard> result = suggest(lastMoveCards, selectedCards, leftCards);
        if (result == null) {
            return null;
        }
        List<Byte> ids = new ArrayList<>(result.size());
        for (TienLenCard c : result) {
            ids.add(CardUtil.idBySvrId.get(c.getEncoded()));
        }
        return ids;
    }

    @Override
    public List<Byte> sort(List<Byte> cardLeft) {
        // each call switches to the next sort strategy
        sortStrategy++;
        if (sortStrategy > SORT_SEQUENCE) {
            sortStrategy = SORT_ASC;
        }
        // A fresh LinkedList is built on each call, so the in-place sorts below change only this
        // copy and not the caller's cardLeft.
        List<TienLenCard> cards = new LinkedList<>();
        for (Byte id : cardLeft) {
            cards.add(TienLenCard.create(CardUtil.svrIdById.get(id)));
        }
        List<TienLenCard> result;
        switch (sortStrategy) {
            case SORT_ASC:
                result = sortAsc(cards);
                break;
            case SORT_PAIR:
                result = sortPairSequence(cards);
                break;
            case SORT_SEQUENCE:
                result = sortSequencePair(cards);
                break;
            // The wrap above keeps sortStrategy within 0..2, so this branch only guards against
            // any other value.
            default:
                result = cards;
                break;
        }
        List<Byte> ids = new LinkedList<>();
        for (TienLenCard c : result) {
            ids.add(CardUtil.idBySvrId.get(c.getEncoded()));
        }
        return ids;
    }

    private List<TienLenCard> sortAsc(List<TienLenCard> cardList) {
        // Relies on TienLenCard's natural ordering and sorts the list in place.
        Collections.sort(cardList);
        return cardList;
    }

    /**
     * First takes out runs of three or more consecutive ranks. What remains is split into groups
     * of equal value and leftover singles, and the three parts are joined in that order.
     */
    private List<TienLenCard> sortSequencePair(List<TienLenCard> cardList) {
        List<TienLenCard> sequenceCards = new LinkedList<>();
        List<TienLenCard> otherCards = new LinkedList<>();
        sortSequence(cardList, sequenceCards, otherCards);

        List<TienLenCard> sortedHand = new LinkedList<>();
        sortedHand.addAll(sequenceCards);

        List<TienLenCard> pairCards = new LinkedList<>();
        List<TienLenCard> singleCards = new LinkedList<>();
        sortPair(otherCards, pairCards, singleCards);
        sortedHand.addAll(pairCards);
        sortedHand.addAll(singleCards);
        return sortedHand;
    }

    /**
     * Same idea as sortSequencePair with the steps swapped: groups of equal value come first, then
     * runs found among the rest, then the remainder.
     */
    private List<TienLenCard> sortPairSequence(List<TienLenCard> cardList) {
        List<TienLenCard> pairCards = new LinkedList<>();
        List<TienLenCard> otherCards = new LinkedList<>();
        sortPair(cardList, pairCards, otherCards);

        List<TienLenCard> sortedHand = new LinkedList<>();
        sortedHand.addAll(pairCards);

        List<TienLenCard> sequenceCards = new LinkedList<>();
        List<TienLenCard> remainingCards = new LinkedList<>();
        sortSequence(otherCards, sequenceCards, remainingCards);
        sortedHand.addAll(sequenceCards);
        sortedHand.addAll(remainingCards);
        return sortedHand;
    }

    /**
     * Works in passes over the sorted cards. Each pass grows one run upward from the lowest
     * remaining card and defers every card that does not extend it to the next pass. Runs longer
     * than two go to sequenceCards, and shorter groups go to otherCards.
     */
    private void sortSequence(List<TienLenCard> cardList, List<TienLenCard> sequenceCards, List<TienLenCard> otherCards) {
        List<TienLenCard> cur;
        List<TienLenCard> next;
        byte v;
        // Sorts the caller's list in place; both callers pass lists they created themselves.
        Collections.sort(cardList);
        cur = cardList;
        while (!cur.isEmpty()) {
            List<TienLenCard> group = new LinkedList<>();
            next = new LinkedList<>();
            v = -1;
            for (TienLenCard c : cur) {
                if (group.isEmpty()) {
                    group.add(c);
                    v = (byte) c.getEvaluateValue();
                } else {
                    // A card joins the run only if its evaluate value is exactly the next one
                    // expected and its value is not 2. A second card of a rank already in the run
                    // falls to the next pass.
                    if (c.getValue() != 2 && c.getEvaluateValue() == v) {
                        group.add(c);
                        v = (byte) c.getEvaluateValue();
                    } else {
                        next.add(c);
                        continue;
                    }
                }
                // v now holds the evaluate value the next card must have. With evaluate values
                // 3,3,4,5,7, the first pass builds 3,4,5 and defers 3 and 7. The second pass
                // yields the lone 3 and the third the lone 7, both as other cards.
                ++v;
            }
            // only runs of at least three cards count as a sequence
            if (group.size() > 2) {
                sequenceCards.addAll(group);
            } else {
                otherCards.addAll(group);
            }
            cur = next;
        }
    }

    /**
     * Each pass takes the lowest remaining card and gathers every card with the same getValue,
     * which is not the evaluate value. Groups of two or more, so triples and quads as well, go to
     * pairCards.
     */
    private void sortPair(List<TienLenCard> cardList, List<TienLenCard> pairCards, List<TienLenCard> otherCards) {
        List<TienLenCard> cur;
        List<TienLenCard> next;
        Collections.sort(cardList);
        cur = cardList;
        while (!cur.isEmpty()) {
            List<TienLenCard> group = new LinkedList<>();
            next = new LinkedList<>();
            for (TienLenCard c : cur) {
                if (group.isEmpty()) {
                    group.add(c);
                    continue;
                }
                if (c.getValue() == group.get(0).getValue()) {
                    group.add(c);
                } else {
                    next.add(c);
                }
            }
            if (group.size() > 1) {
                pairCards.addAll(group);
            } else {
                otherCards.addAll(group);
            }
            cur = next;
        }
    }

    /**
     * Returns the cards to add to the selection, or null when no suggestion is found. With no last
     * move, a selection of fewer than two cards is not searched.
     */
    private List<TienLenCard> suggest(ArrayList<TienLenCard> lastMove, ArrayList<TienLenCard> selectedCards, ArrayList<TienLenCard> leftCards) {
        if (selectedCards.size() < 2 && lastMove.isEmpty()) {
            return null;
        }
        List<TienLenCard> result = null;
        // Descending order puts the highest card first. lastMove.get(0) becomes the card to beat,
        // and selectedCards.get(0) becomes the top of the selection, which the search methods use
        // as their anchor.
        Collections.sort(lastMove);
        Collections.reverse(lastMove);
        Collections.sort(selectedCards);
        Collections.reverse(selectedCards);
        ArrayList<TienLenCard> allCards = new ArrayList<>(selectedCards.size() + leftCards.size());
        allCards.addAll(selectedCards);
        allCards.addAll(leftCards);
        // The grouping below relies on this sort putting cards of equal evaluate value next to
        // each other. A value that appeared again later would replace its earlier list in the map.
        Collections.sort(allCards);
        // group all cards by their evaluate value
        Map<Byte, List<TienLenCard>> cardMap = new HashMap<>();
        List<TienLenCard> evaluateValueSameList = null;
        byte evaluateValue = -1;
        for (TienLenCard c : allCards) {
            int pos = c.getEvaluateValue();
            if (evaluateValueSameList == null || evaluateValue != pos) {
                evaluateValue = (byte) pos;
                evaluateValueSameList = new LinkedList<>();
                cardMap.put(evaluateValue, evaluateValueSameList);
            }
            evaluateValueSameList.add(c);
        }
        // When the player leads there is nothing to beat, so searchLongestBand looks for the
        // largest combination the selection can grow into.
        if (lastMove.isEmpty()) {
            result = searchLongestBand(selectedCards, cardMap);
        } else {
            TienLenCard pivotCard = lastMove.get(0);
            // The last move is classified without allowing a 2 in a sequence and without matching
            // suits.
            switch (Util.determineFireType(lastMove, false, false)) {
                case Util.FIRE_SINGLE_CARD:
                    // A single card is answered, only while nothing is selected, with one card
                    // whose compare value exceeds the pivot's.
                    result = selectedCards.isEmpty() ? searchPair(1, pivotCard, selectedCards, cardMap) : null;
                    // When the single card on the table is a 2, the search falls back in order to
                    // three consecutive pairs, four of a kind, then five and then four consecutive
                    // pairs. None of these uses a pivot, so any such combination is accepted.
                    if (result == null && pivotCard.getValue() == 2) {
                        result = searchSequence(2, 3, null, selectedCards, cardMap);
                        if (result == null) {
                            result = searchPair(4, null, selectedCards, cardMap);
                        }
                        if (result == null) {
                            result = searchSequence(2, 5, null, selectedCards, cardMap);
                        }
                        if (result == null) {
                            result = searchSequence(2, 4, null, selectedCards, cardMap);
                        }
                    }
                    break;
                case Util.FIRE_DOUBLE_PAIR:
                    // A pair is answered by a pair beating the pivot. A pair of 2s may instead be
                    // met by four of a kind, or by five or four consecutive pairs.
                    result = searchPair(2, pivotCard, selectedCards, cardMap);
                    if (result == null && pivotCard.getValue() == 2) {
                        result = searchPair(4, null, selectedCards, cardMap);
                        if (result == null) {
                            result = searchSequence(2, 5, null, selectedCards, cardMap);
                        }
                        if (result == null) {
                            result = searchSequence(2, 4, null, selectedCards, cardMap);
                        }

                    }
                    break;
                case Util.FIRE_TRIPLE_PAIR:
                    // A triple is answered only by a higher triple.
                    result = searchPair(3, pivotCard, selectedCards, cardMap);
                    break;

                case Util.FIRE_SEQUENCE:
                    // If every card of the last sequence shares one type, the reply must be a
                    // sequence of the same length made of cards of the pivot's type.
                    if (Util.isSameType(lastMove)) {
                        result = searchSameTypeSequence(1, lastMove.size(), pivotCard, selectedCards, cardMap);
                    } else {
                        result = searchSequence(1, lastMove.size(), pivotCard, selectedCards, cardMap);
                    }
                    break;
                case Util.FIRE_SEQUENCE_PAIR:
                    // Three consecutive pairs are answered by a higher run of three pairs. Failing
                    // that, four of a kind or a run of five or four pairs is accepted with no
                    // pivot.
                    result = searchSequence(2, 3, pivotCard, selectedCards, cardMap);
                    if (result == null) {
                        result = searchPair(4, null, selectedCards, cardMap);
                    }
                    if (result == null) {
                        result = searchSequence(2, 5, null, selectedCards, cardMap);
                    }
                    if (result == null) {
                        result = searchSequence(2, 4, null, selectedCards, cardMap);
                    }
                    break;
                case Util.FIRE_QUAD_PAIR:
                    // Four of a kind is answered by a higher four of a kind, or by a run of five
                    // or four pairs with no pivot.
                    result = searchPair(4, pivotCard, selectedCards, cardMap);
                    if (result == null) {
                        result = searchSequence(2, 5, null, selectedCards, cardMap);
                    }
                    if (result == null) {
                        result = searchSequence(2, 4, null, selectedCards, cardMap);
                    }
                    break;

                case Util.FIRE_SUPER_SEQUENCE_PAIR:
                    // For n pairs on the table (2n cards), this first tries a run of n+1 pairs
                    // with no pivot, then a run of n pairs that beats the pivot. For example, 8
                    // cards lead to a 5-pair search and then a 4-pair search.
                    result = searchSequence(2, lastMove.size() / 2 + 1, null, selectedCards, cardMap);
                    if (result == null) {
                        result = searchSequence(2, lastMove.size() / 2, pivotCard, selectedCards, cardMap);
                    }
                    break;
                case Util.FIRE_MINOR_SEQUENCE_PAIR:
                    // Two consecutive pairs are answered only by two higher consecutive pairs.
                    result = searchSequence(2, 2, pivotCard, selectedCards, cardMap);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Tries shapes from strongest to weakest and returns the first that the selection can be
     * completed into. The order is five pairs in a row, four of a kind, runs of pairs from five
     * down, a triple, a pair, then single sequences.
     */
    private List<TienLenCard> searchLongestBand(ArrayList<TienLenCard> selectedCards, Map<Byte, List<TienLenCard>> cardMap) {
        List<TienLenCard> result = searchSequence(2, 5, null, selectedCards, cardMap);
        if (result == null) {
            result = searchPair(4, null, selectedCards, cardMap);
        }
        // Runs of pairs are tried from five pairs down to two, or down to three when
        // minorSequencePairSupported is false.
        int startIdx = minorSequencePairSupported ? 2 : 3;
        int endIdx = 5;
        while (result == null && endIdx >= startIdx) {
            result = searchSequence(2, endIdx--, null, selectedCards, cardMap);
        }
        if (result == null) {
            result = searchPair(3, null, selectedCards, cardMap);
        }
        if (result == null) {
            result = searchPair(2, null, selectedCards, cardMap);
        }
        // Single-card sequences are tried from 12 ranks down to 3, and the first length that fits
        // wins.
        endIdx = 12;
        while (result == null && endIdx >= 3) {
            result = searchSequence(1, endIdx--, null, selectedCards, cardMap);
        }
        return result;
    }

    // sequenceSize: cards needed per rank, sequenceCardCount: number of consecutive ranks
    private List<TienLenCard> searchSequence(int sequenceSize, int sequenceCardCount, TienLenCard pivot, ArrayList<TienLenCard> selectedCards, Map<Byte, List<TienLenCard>> cardMap) {
        // The search completes selectedCards into sequenceCardCount consecutive ranks with
        // sequenceSize cards each, drawing the rest from cardMap. It returns null when the
        // selection is already as large as the target.
        int selectedSize = selectedCards.size();
        // For example, three consecutive pairs give 2 * 3 = 6 cards in total.
        int expectedSize = sequenceSize * sequenceCardCount;
        if (selectedSize >= expectedSize) {
            return null;
        }
        byte min = 3;
        byte max;
        // Without a pivot, 3 is used as the lowest evaluate value considered.
        byte pivotEv = pivot == null ? 3 : (byte) pivot.getEvaluateValue();
        if (selectedCards.isEmpty()) {
            // With nothing selected, start ranks run from 3 up to the highest start whose run
            // still ends at evaluate value 14. For three ranks that is 12, which covers 12, 13 and
            // 14.
            max = (byte) (14 - sequenceCardCount + 1);
        } else {
            byte selectedEv = (byte) selectedCards.get(0).getEvaluateValue();
            // Rejects a selection whose top card lies more than sequenceCardCount ranks below the
            // pivot.
            if (selectedEv < pivotEv - sequenceCardCount) {
                return null;
            }
            // The start must keep the top selected card inside the window. For example, with three
            // ranks and the top selected card at 7, starts run from 5 to 7, and every selected
            // card must lie within 5..9 or the search fails.
            min = (byte) Math.max(selectedEv - sequenceCardCount + 1, 3);
            max = (byte) Math.min(selectedEv, 14 - sequenceCardCount + 1);
            for (TienLenCard c : selectedCards) {
                if (c.getEvaluateValue() < min || c.getEvaluateValue() >= max + sequenceCardCount) {
                    return null;
                }
            }
        }
        for (byte i = min; i <= max; i++) {
            boolean hasSequence = true;
            for (int j = 0; j < sequenceCardCount; ++j) {
                // A start is considered only if every rank in its window has at least sequenceSize
                // cards in hand.
                List<TienLenCard> rankCards = cardMap.get((byte) (i + j));
                if (rankCards == null || rankCards.size() < sequenceSize) {
                    hasSequence = false;
                    break;
                }
            }
            if (hasSequence) {
                List<TienLenCard> result = new ArrayList<>(expectedSize);
                result.addAll(selectedCards);
                // needChooseMultipleTimes counts selected cards not yet placed inside this window,
                // and each rank absorbs at most sequenceSize of them. Any left over means the
                // selection does not fit this start, so the next start is tried.
                int needChooseMultipleTimes = selectedCards.size();
                for (int j = 0; j < sequenceCardCount; ++j) {
                    List<TienLenCard> rankCards = cardMap.get((byte) (i + j));
                    int thisNeedsChoose = sequenceSize;
                    for (TienLenCard c : rankCards) {
                        // Membership tests use List.contains and therefore TienLenCard equality.
                        if (result.contains(c)) {
                            --needChooseMultipleTimes;
                            --thisNeedsChoose;
                        }
                        if (thisNeedsChoose <= 0) {
                            break;
                        }
                    }
                }
                if (needChooseMultipleTimes > 0) {
                    continue;
                }
                for (int j = 0; j < sequenceCardCount; ++j) {
                    int pos = i + j;
                    List<TienLenCard> rankCards = cardMap.get((byte) pos);
                    int thisNeedsChoose = sequenceSize;
                    // Selected cards already cover part of each rank's quota, so only the
                    // shortfall is drawn from the hand.
                    for (TienLenCard c : selectedCards) {
                        if (c.getEvaluateValue() == pos) {
                            --thisNeedsChoose;
                        }
                    }
                    for (TienLenCard c : rankCards) {
                        if (thisNeedsChoose <= 0) {
                            break;
                        }
                        if (!result.contains(c)) {
                            result.add(c);
                            --thisNeedsChoose;
                        }
                        // Once the result is full it is validated. On failure the last card added
                        // is dropped and the next card of the same rank is tried.
                        if (result.size() >= expectedSize) {
                            // On success validateResult removes the selected cards from result, so
                            // the returned list holds only the cards to add.
                            if (thisNeedsChoose <= 0 && validateResult(result, pivot, sequenceCardCount, selectedCards)) {
                                return result;
                            }
                            result.remove(result.size() - 1);
                            ++thisNeedsChoose;
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * Uses the same window and quota logic as searchSequence, but selected and added cards must
     * all match the pivot's type. Its only caller passes the highest card of a non-empty last move
     * as the pivot.
     */
    private List<TienLenCard> searchSameTypeSequence(int sequenceSize, int sequenceCardCount, TienLenCard pivot, ArrayList<TienLenCard> selectedCards, Map<Byte, List<TienLenCard>> cardMap) {
        int selectedSize = selectedCards.size();
        int expectedSize = sequenceSize * sequenceCardCount;
        if (selectedSize >= expectedSize) {
            return null;
        }
        byte min = 3;
        byte max;
        byte pivotEv = pivot == null ? 3 : (byte) pivot.getEvaluateValue();
        if (selectedCards.isEmpty()) {
            max = (byte) (14 - sequenceCardCount + 1);
        } else {
            byte selectedEv = (byte) selectedCards.get(0).getEvaluateValue();
            if (selectedEv < pivotEv - sequenceCardCount) {
                return null;
            }
            min = (byte) Math.max(selectedEv - sequenceCardCount + 1, 3);
            max = (byte) Math.min(selectedEv, 14 - sequenceCardCount + 1);
            for (TienLenCard c : selectedCards) {
                // Any selected card of another type rules the whole search out.
                if (c.getType() != pivot.getType() || c.getEvaluateValue() < min || c.getEvaluateValue() >= max + sequenceCardCount) {
                    return null;
                }
            }
        }
        for (byte i = min; i <= max; i++) {
            boolean hasSequence = true;
            for (int j = 0; j < sequenceCardCount; ++j) {
                List<TienLenCard> rankCards = cardMap.get((byte) (i + j));
                if (rankCards == null || rankCards.size() < sequenceSize) {
                    hasSequence = false;
                    break;
                }
            }
            if (hasSequence) {
                List<TienLenCard> result = new ArrayList<>(expectedSize);
                result.addAll(selectedCards);
                int needChooseMultipleTimes = selectedCards.size();
                for (int j = 0; j < sequenceCardCount; ++j) {
                    List<TienLenCard> rankCards = cardMap.get((byte) (i + j));
                    int thisNeedsChoose = sequenceSize;
                    for (TienLenCard c : rankCards) {
                        if (result.contains(c)) {
                            --needChooseMultipleTimes;
                            --thisNeedsChoose;
                        }
                        if (thisNeedsChoose <= 0) {
                            break;
                        }
                    }
                }
                if (needChooseMultipleTimes > 0) {
                    continue;
                }
                for (int j = 0; j < sequenceCardCount; ++j) {
                    int pos = i + j;
                    List<TienLenCard> rankCards = cardMap.get((byte) pos);
                    int thisNeedsChoose = sequenceSize;
                    for (TienLenCard c : selectedCards) {
                        if (c.getEvaluateValue() == pos) {
                            --thisNeedsChoose;
                        }
                    }
                    for (TienLenCard c : rankCards) {
                        // Cards of another type are skipped, so a rank with enough cards overall
                        // may still fail to fill its quota.
                        if (c.getType() != pivot.getType()) {
                            continue;
                        }
                        if (thisNeedsChoose <= 0) {
                            break;
                        }
                        if (!result.contains(c)) {
                            result.add(c);
                            --thisNeedsChoose;
                        }
                        if (result.size() >= expectedSize) {
                            if (thisNeedsChoose <= 0 && validateResult(result, pivot, sequenceCardCount, selectedCards)) {
                                return result;
                            }
                            result.remove(result.size() - 1);
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * Finds pairSize cards of one evaluate value, at or above the pivot's rank, that contain the
     * whole selection.
     */
    private List<TienLenCard> searchPair(int pairSize, TienLenCard pivot, ArrayList<TienLenCard> selectedCards, Map<Byte, List<TienLenCard>> cardMap) {
        byte min;
        byte max;
        min = (byte) (pivot == null ? 3 : pivot.getEvaluateValue());

        if (selectedCards.isEmpty()) {
            // With no selection, every evaluate value from the pivot's (or 3) up to 15 is scanned
            // in ascending order.
            max = 15;
        } else {
            byte selectedEv = (byte) selectedCards.get(0).getEvaluateValue();
            // A selection pins the search to the rank of its top card. That rank must not be below
            // the pivot, the selection must be smaller than pairSize, and a selection of several
            // cards must all share one value.
            if (selectedEv < min) {
                return null;
            }
            min = selectedEv;
            max = selectedEv;
            int size = selectedCards.size();
            if (size >= pairSize) {
                return null;
            }
            if (size > 1 && !Util.isSameValue(selectedCards)) {
                return null;
            }
        }
        for (byte i = min; i <= max; i++) {
            List<TienLenCard> rankCards = cardMap.get(i);
            // Only ranks holding at least pairSize cards in hand are tried.
            if (rankCards != null && rankCards.size() >= pairSize) {
                List<TienLenCard> result = new ArrayList<>(pairSize);
                result.addAll(selectedCards);
                for (TienLenCard c : rankCards) {
                    if (result.contains(c)) {
                        continue;
                    }
                    result.add(c);
                    if (result.size() >= pairSize) {
                        // Validation requires some card whose compare value exceeds the pivot's,
                        // which can tell apart cards of equal evaluate value.
                        if (validateResult(result, pivot, pairSize, selectedCards)) {
                            return result;
                        }
                        result.remove(result.size() - 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Accepts a candidate only if it has at least expectedSize cards, includes every selected
     * card, and, when there is a pivot, holds a card whose compare value exceeds the pivot's.
     */
    private boolean validateResult(List<TienLenCard> result, TienLenCard pivot, int expectedSize, ArrayList<TienLenCard> selectedCards) {
        if (result.size() < expectedSize) {
            return false;
        }
        if (!result.containsAll(selectedCards)) {
            return false;
        }
        boolean found = false;
        if (pivot == null) {
            found = true;
        } else {
            for (TienLenCard c : result) {
                if (pivot.getCompareValue() < c.getCompareValue()) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            return false;
        }
        // Removes the selected cards from the caller's result so that the search returns only the
        // additions. selectedCards itself is not changed.
        result.removeAll(selectedCards);
        return true;
    }

    /**
     * Classifies card lists into the FIRE_* shapes that the private suggest switches on.
     */
    public static class Util {
        public static final int FIRE_UNKNOWN = 0;
        public static final int FIRE_EMPTY = 0;
        public static final int FIRE_SINGLE_CARD = 1;
        public static final int FIRE_DOUBLE_PAIR = 2;
        public static final int FIRE_TRIPLE_PAIR = 3;
        public static final int FIRE_SEQUENCE = 4;
        public static final int FIRE_SEQUENCE_PAIR = 5;
        public static final int FIRE_QUAD_PAIR = 6;
        public static final int FIRE_SUPER_SEQUENCE_PAIR = 7;
        public static final int FIRE_MINOR_SEQUENCE_PAIR = 8;
        /**
         * Both maps are filled once in the static block below.
         */
        public static final Map<String, Integer> fireTypeDescriptionMap;
        public static final Map<Integer, String> fireTypeIconMap;

        /**
         * Expects cards in descending order, as the private suggest sorts lastMove. Returns true
         * for three or more cards stepping down by exactly one evaluate value each.
         */
        public static boolean isSequence(List<TienLenCard> cardList, boolean isThreeTwoSequence, boolean needSameColor) {
            if (!isThreeTwoSequence) {
                // Unless isThreeTwoSequence is set, a run whose top card has value 2 is rejected.
                if (cardList.get(0).getValue() == 2) {
                    return false;
                }
            }
            int s = cardList.size();
            if (s < 3) {
                return false;
            }
            for (int i = 0; i < s - 1; ++i) {
                TienLenCard c1 = cardList.get(i);
                TienLenCard c2 = cardList.get(i + 1);
                if (c1.getEvaluateValue() - 1 == c2.getEvaluateValue()) {
                    if (needSameColor) {
                        // With needSameColor, neighbouring cards must also share a type.
                        if (c1.getType() != c2.getType()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * A single card or an empty list counts as false.
         */
        public static boolean isSameType(List<TienLenCard> cardList) {
            int s = cardList.size();
            if (s < 2) {
                return false;
            }
            for (int i = 0; i < s - 1; ++i) {
                TienLenCard c1 = cardList.get(i);
                TienLenCard c2 = cardList.get(i + 1);
                if (c1.getType() != c2.getType()) {
                    return false;
                }
            }
            return true;
        }

        static {
            fireTypeDescriptionMap = new HashMap<>();
            fireTypeDescriptionMap.put("EMPTY", FIRE_EMPTY);
            fireTypeDescriptionMap.put("UNKNOWN", FIRE_UNKNOWN);
            fireTypeDescriptionMap.put("SINGLE_CARD", FIRE_SINGLE_CARD);
            fireTypeDescriptionMap.put("DOUBLE_PAIR", FIRE_DOUBLE_PAIR);
            fireTypeDescriptionMap.put("TRIPLE_PAIR", FIRE_TRIPLE_PAIR);
            fireTypeDescriptionMap.put("QUAD_PAIR", FIRE_QUAD_PAIR);

            fireTypeDescriptionMap.put("SEQUENCE", FIRE_SEQUENCE);
            fireTypeDescriptionMap.put("SEQUENCE_PAIR", FIRE_SEQUENCE_PAIR);
            fireTypeDescriptionMap.put("SUPER_SEQUENCE_PAIR", FIRE_SUPER_SEQUENCE_PAIR);
            fireTypeDescriptionMap.put("MINOR_SEQUENCE_PAIR", FIRE_MINOR_SEQUENCE_PAIR);

            // Only three fire types have an icon name; a lookup for any other type returns null.
            fireTypeIconMap = new HashMap<>();
            fireTypeIconMap.put(FIRE_QUAD_PAIR, "quad_pair");
            fireTypeIconMap.put(FIRE_SEQUENCE_PAIR, "3_sequence_pair");
            fireTypeIconMap.put(FIRE_SUPER_SEQUENCE_PAIR, "4_sequence_pair");
        }

        /**
         * Expects an even count of at least four cards in descending pairs. For example, evaluate
         * values 6,6,5,5,4,4 form three consecutive pairs.
         */
        public static boolean isSequencePair(List<TienLenCard> cardList, boolean isThreeTwoSequence, boolean needSameColor) {
            if (!isThreeTwoSequence) {
                if (cardList.get(0).getValue() == 2) {
                    return false;
                }
            }
            int s = cardList.size();
            if (s % 2 != 0) {
                return false;
            }
            int pairCount = s / 2;
            if (pairCount < 2) {
                return false;
            }
            for (int i = 0; i < pairCount - 1; ++i) {
                TienLenCard c1 = cardList.get(i * 2),
                c2 = cardList.get(i * 2 + 1),
                c3 = cardList.get((i + 1) * 2),
                c4 = cardList.get((i + 1) * 2 + 1);
                if (c1.getEvaluateValue() != c2.getEvaluateValue()) {
                    return false;
                }
                if (c3.getEvaluateValue() != c4.getEvaluateValue()) {
                    return false;
                }
                // Each next pair must sit exactly one evaluate value below the previous one. With
                // needSameColor, the first and second cards of neighbouring pairs must also share
                // a type.
                if (c1.getEvaluateValue() - 1 != c3.getEvaluateValue()) {
                    return false;
                } else if (needSameColor) {
                    if (c1.getType() != c3.getType()) {
                        return false;
                    }
                    if (c2.getType() != c4.getType()) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * True only for two or more cards that all have the same evaluate value.
         */
        public static boolean isSameValue(List<TienLenCard> cardList) {
            int s = cardList.size();
            if (s < 2) {
                return false;
            }
            for (int i = 0; i < s - 1; ++i) {
                TienLenCard c1 = cardList.get(i);
                TienLenCard c2 = cardList.get(i + 1);
                if (c1.getEvaluateValue() != c2.getEvaluateValue()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks a single card first, then equal values, then a plain sequence, then a run of
         * pairs, and returns FIRE_UNKNOWN if none matches.
         */
        public static int determineFireType(List<TienLenCard> cardList, boolean isThreeTwoSequence, boolean needSameColor) {
            if (cardList.size() == 1) {
                return FIRE_SINGLE_CARD;
            }
            if (isSameValue(cardList)) {
                switch (cardList.size()) {
                    case 2:
                        // With needSameColor, a pair other than 2s is accepted only as one of the
                        // two listed type pairings, in either order.
                        if (needSameColor && cardList.get(0).getValue() != 2) {
                            if (cardList.get(0).getType() == 'T' && cardList.get(1).getType() == 'B') {
                                return FIRE_DOUBLE_PAIR;
                            } else if (cardList.get(0).getType() == 'B' && cardList.get(1).getType() == 'T') {
                                return FIRE_DOUBLE_PAIR;
                            } else if (cardList.get(0).getType() == 'C' && cardList.get(1).getType() == 'R') {
                                return FIRE_DOUBLE_PAIR;
                            } else if (cardList.get(0).getType() == 'R' && cardList.get(1).getType() == 'C') {
                                return FIRE_DOUBLE_PAIR;
                            }
                            return FIRE_UNKNOWN;
                        }
                        return FIRE_DOUBLE_PAIR;
                    case 3:
                        return FIRE_TRIPLE_PAIR;
                    default:
                        // Four or more cards of one value are all classed as a quad.
                        return FIRE_QUAD_PAIR;
                }
            } else if (isSequence(cardList, isThreeTwoSequence, needSameColor)) {
                return FIRE_SEQUENCE;
            }
            if (isSequencePair(cardList, isThreeTwoSequence, needSameColor)) {
                // Two pairs in a row give the minor shape, three pairs the sequence pair, and four
                // or more the super shape.
                switch (cardList.size()) {
                    case 4:
                        return FIRE_MINOR_SEQUENCE_PAIR;
                    case 6:
                        return FIRE_SEQUENCE_PAIR;
                    default:
                        return FIRE_SUPER_SEQUENCE_PAIR;
                }
            }

            return FIRE_UNKNOWN;
        }
    }
}
