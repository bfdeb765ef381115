/*
 * Plays Minesweeper on a 9 by 9 grid of TextViews built in code. The mines, revealed and flagged
 * arrays hold the whole game state. Tap and long-press listeners call reveal and toggleFlag, which
 * change the arrays and then call refresh to redraw every cell and the mines-left counter. newGame
 * places ten distinct mines, and the only button in showEnd's dialog starts a new game. The
 * playing flag blocks input once the game is won or lost.
 */
package com.daltabex.earnmoney20.core.game.mines;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltabex.earnmoney20.R;

import java.util.Locale;
import java.util.Random;

/**
 * Minesweeper: tap a cell to reveal it (an empty area opens up to its numbered border), long
 * press to flag a mine. Revealing a mine loses; revealing every safe cell wins.
 */
public class MinesweeperGame extends AppCompatActivity {

    /**
     * Ten mines on 81 cells; MINES must stay below ROWS * COLS, or the placement loop in newGame
     * never ends.
     */
    public static final int ROWS = 9, COLS = 9, MINES = 10;

    public boolean[][] mines;
    public boolean[][] revealed;
    public boolean[][] flagged;
    public boolean playing;
    public TextView statusText;
    /**
     * The cell views are created once in onCreate and reused for every game; only the state arrays
     * are replaced.
     */
    public TextView[][] cells = new TextView[ROWS][COLS];
    public Random random = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(16, 16, 16, 16);
        statusText = new TextView(this);
        statusText.setTextSize(18);
        root.addView(statusText);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(COLS);
        // 36 density-independent pixels converted to pixels, e.g. 72 px on a density-2 screen.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                // Final copies let each listener remember its own cell.
                final int row = r, col = c;
                TextView cell = new TextView(this);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(18);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reveal(row, col);
                    }
                });
                cell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        toggleFlag(row, col);
                        // Returning true consumes the long press, so the click listener does not
                        // also reveal the cell.
                        return true;
                    }
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(2, 2, 2, 2);
                grid.addView(cell, params);
                cells[r][c] = cell;
            }
        }
        root.addView(grid);
        setContentView(root);
        newGame();
    }

    public void newGame() {
        mines = new boolean[ROWS][COLS];
        revealed = new boolean[ROWS][COLS];
        flagged = new boolean[ROWS][COLS];
        // Picks random cells until ten distinct ones hold mines; drawing a cell that is already
        // mined does not count.
        for (int placed = 0; placed < MINES; ) {
            int r = random.nextInt(ROWS), c = random.nextInt(COLS);
            if (!mines[r][c]) {
                mines[r][c] = true;
                placed++;
            }
        }
        playing = true;
        refresh();
    }

    /**
     * Counts the mines in the 3x3 block around the cell and skips positions off the board. The
     * cell itself is included, which only matters for a mine cell, and those are drawn as "*"
     * anyway.
     */
    public int countAround(int row, int col) {
        int n = 0;
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = col - 1; c <= col + 1; c++) {
                if (r >= 0 && r < ROWS && c >= 0 && c < COLS && mines[r][c]) n++;
            }
        }
        return n;
    }

    public void reveal(int row, int col) {
        // A flagged cell is protected from taps until its flag is removed.
        if (!playing || revealed[row][col] || flagged[row][col]) {
            return;
        }
        if (mines[row][col]) {
            playing = false;
            revealed[row][col] = true;
            refresh();
            showEnd(R.string.mines_lost);
            return;
        }
        open(row, col);
        refresh();
        // The game is won once every cell is either revealed or a mine; flags play no part in this
        // check.
        boolean cleared = true;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                cleared &= revealed[r][c] || mines[r][c];
            }
        }
        if (cleared) {
            playing = false;
            showEnd(R.string.mines_won);
        }
    }

    // opens a cell and, around a cell without mines, its neighbours too
    public void open(int row, int col) {
        // The revealed check stops the recursion from visiting a cell twice, so the flood fill
        // ends; mines are never opened here.
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS || revealed[row][col] || mines[row][col]) {
            return;
        }
        revealed[row][col] = true;
        // Opening a cell removes any flag on it, so a wrongly flagged cell inside an empty area
        // loses its flag.
        flagged[row][col] = false;
        if (countAround(row, col) == 0) {
            for (int r = row - 1; r <= row + 1; r++) {
                for (int c = col - 1; c <= col + 1; c++) {
                    open(r, c);
                }
            }
        }
    }

    public void toggleFlag(int row, int col) {
        // Only hidden cells can be flagged, and only while a game is in progress.
        if (playing && !revealed[row][col]) {
            flagged[row][col] = !flagged[row][col];
            refresh();
        }
    }

    public void refresh() {
        int flags = 0;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                TextView cell = cells[r][c];
                if (flagged[r][c]) flags++;
                // Once the game is over, every mine is drawn, whether it was revealed or not.
                if (revealed[r][c] || (!playing && mines[r][c])) {
                    int around = countAround(r, c);
                    cell.setText(mines[r][c] ? "*" : around == 0 ? "" : String.valueOf(around));
                    cell.setBackgroundColor(mines[r][c] ? Color.RED : Color.parseColor("#E0E0E0"));
                    cell.setTextColor(Color.BLACK);
                } else {
                    cell.setText(flagged[r][c] ? "F" : "");
                    cell.setBackgroundColor(Color.parseColor("#78909C"));
                    cell.setTextColor(Color.YELLOW);
                }
            }
        }
        // The counter shows mines minus flags: 3 flags show 7, and the value goes below zero when
        // more than ten cells are flagged.
        statusText.setText(String.format(Locale.US, getString(R.string.mines_left), MINES - flags));
    }

    /**
     * message is a string resource id; the dialog cannot be cancelled, so the play-again button is
     * the only way to leave it.
     */
    public void showEnd(int message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.game_over)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.game_play_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newGame();
                    }
                })
                .show();
    }
}
