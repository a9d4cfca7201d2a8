package com.fenrera.crossword;

public class Constants {
    /**
     * Number of puzzles viewed that unlocks each power-up, ascending. Index 0 is not used.
     */
    public static final int[] powerUpUnlocks = {0, 5, 10, 20};
}
