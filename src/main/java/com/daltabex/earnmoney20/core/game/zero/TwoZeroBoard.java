package com.daltabex.earnmoney20.core.game.zero;

import java.util.Random;

/**
 * The 2048 board: 4x4 tiles (0 = empty). A move slides every tile toward one side; two equal
 * neighbours merge once per move into their sum, which is added to the score.
 */
public class TwoZeroBoard {

    public static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3;
    public static final int SIZE = 4;

    public int[][] cells = new int[SIZE][SIZE];
    public int score;

    /** Plays one move; returns whether any tile moved. */
    public boolean move(int direction) {
        boolean moved = false;
        for (int line = 0; line < SIZE; line++) {
            int[] tiles = new int[SIZE];
            for (int i = 0; i < SIZE; i++) {
                tiles[i] = get(direction, line, i);
            }
            int[] merged = slide(tiles);
            for (int i = 0; i < SIZE; i++) {
                moved |= merged[i] != tiles[i];
                set(direction, line, i, merged[i]);
            }
        }
        return moved;
    }

    /** Slides one line toward index 0, merging each pair once. */
    public int[] slide(int[] tiles) {
        int[] out = new int[SIZE];
        int n = 0;
        boolean canMerge = false;
        for (int tile : tiles) {
            if (tile == 0) {
                continue;
            }
            if (canMerge && out[n - 1] == tile) {
                out[n - 1] *= 2;
                score += out[n - 1];
                canMerge = false;
            } else {
                out[n++] = tile;
                canMerge = true;
            }
        }
        return out;
    }

    // index i of a line counts from the side the tiles move to
    public int get(int direction, int line, int i) {
        switch (direction) {
            case LEFT: return cells[line][i];
            case RIGHT: return cells[line][SIZE - 1 - i];
            case UP: return cells[i][line];
            default: return cells[SIZE - 1 - i][line];
        }
    }

    public void set(int direction, int line, int i, int value) {
        switch (direction) {
            case LEFT: cells[line][i] = value; break;
            case RIGHT: cells[line][SIZE - 1 - i] = value; break;
            case UP: cells[i][line] = value; break;
            default: cells[SIZE - 1 - i][line] = value;
        }
    }

    /** Puts a 2 (sometimes a 4) on a random empty cell. */
    public void addRandomTile(Random random) {
        int empty = 0;
        for (int[] row : cells) for (int v : row) if (v == 0) empty++;
        if (empty == 0) {
            return;
        }
        int pick = random.nextInt(empty);
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (cells[r][c] == 0 && pick-- == 0) {
                    cells[r][c] = random.nextInt(10) == 0 ? 4 : 2;
                }
            }
        }
    }

    public boolean canMove() {
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (cells[r][c] == 0
                        || (c + 1 < SIZE && cells[r][c] == cells[r][c + 1])
                        || (r + 1 < SIZE && cells[r][c] == cells[r + 1][c])) {
                    return true;
                }
            }
        }
        return false;
    }
}
