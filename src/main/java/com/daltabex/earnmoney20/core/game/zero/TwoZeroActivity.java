/*
 * Shows a 2048 game whose rules live in TwoZeroBoard; this activity draws the board and turns
 * swipes into moves. A fling picks its direction from the larger axis of movement and calls play.
 * play asks the board to move, adds one new tile only if something moved, redraws, and checks for
 * the end of the game. newGame replaces the board, so the score starts over. refresh derives each
 * tile's text and colour from its cell value.
 */
package com.daltabex.earnmoney20.core.game.zero;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltabex.earnmoney20.R;

import java.util.Locale;
import java.util.Random;

/**
 * 2048 on a 4x4 board: swipe to slide the tiles, equal tiles merge.
 */
public class TwoZeroActivity extends AppCompatActivity {

    public TwoZeroBoard board;
    public Random random = new Random();
    public TextView scoreText;
    /**
     * One view per board cell, created once and reused by every game.
     */
    public TextView[][] tiles = new TextView[TwoZeroBoard.SIZE][TwoZeroBoard.SIZE];
    public GestureDetector gestures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(Color.parseColor("#FAF8EF"));
        scoreText = new TextView(this);
        scoreText.setTextSize(22);
        scoreText.setTextColor(Color.parseColor("#776E65"));
        root.addView(scoreText);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(TwoZeroBoard.SIZE);
        grid.setBackgroundColor(Color.parseColor("#BBADA0"));
        // 72 dp tiles converted to pixels for the current screen density.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < TwoZeroBoard.SIZE; r++) {
            for (int c = 0; c < TwoZeroBoard.SIZE; c++) {
                TextView tile = new TextView(this);
                tile.setGravity(Gravity.CENTER);
                tile.setTextSize(24);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(6, 6, 6, 6);
                grid.addView(tile, params);
                tiles[r][c] = tile;
            }
        }
        root.addView(grid);
        setContentView(root);

        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the touch listener return true for it, so the rest
                // of the gesture keeps arriving and onFling can fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger movement axis decides the direction: dx = 120, dy = -40 is a swipe to
                // the right.
                if (Math.abs(dx) > Math.abs(dy)) {
                    play(dx > 0 ? TwoZeroBoard.RIGHT : TwoZeroBoard.LEFT);
                } else {
                    play(dy > 0 ? TwoZeroBoard.DOWN : TwoZeroBoard.UP);
                }
                return true;
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestures.onTouchEvent(event);
            }
        });

        newGame();
    }

    public void newGame() {
        board = new TwoZeroBoard();
        // A new board starts with two random tiles; each is a 2, or a 4 one time in ten.
        board.addRandomTile(random);
        board.addRandomTile(random);
        refresh();
    }

    public void play(int direction) {
        // A swipe that changes no tile does nothing: no tile is added and the end is not checked.
        if (board.move(direction)) {
            board.addRandomTile(random);
            refresh();
            // canMove is false only when no cell is empty and no two neighbours in a row or column
            // are equal; the dialog then offers only a new game.
            if (!board.canMove()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.game_over)
                        .setMessage(String.format(Locale.US, getString(R.string.game_score), board.score))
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
    }

    public void refresh() {
        scoreText.setText(String.format(Locale.US, getString(R.string.game_score), board.score));
        for (int r = 0; r < TwoZeroBoard.SIZE; r++) {
            for (int c = 0; c < TwoZeroBoard.SIZE; c++) {
                int value = board.cells[r][c];
                tiles[r][c].setText(value == 0 ? "" : String.valueOf(value));
                // Only 2 and 4 keep the dark text colour; 8 and above are drawn in white.
                tiles[r][c].setTextColor(value <= 4 ? Color.parseColor("#776E65") : Color.WHITE);
                // darker and redder as the tile grows
                int level = value == 0 ? 0 : Math.min(11, Integer.numberOfTrailingZeros(value));
                // level is the tile's power of two, capped at 11. For example, 8 gives level 3,
                // which means hue 31 and saturation 0.36, while 2048 and above give hue 7 and
                // saturation 0.92.
                tiles[r][c].setBackgroundColor(value == 0 ? Color.parseColor("#CDC1B4")
                        : Color.HSVToColor(new float[]{40 - level * 3, 0.15f + level * 0.07f, 0.95f}));
            }
        }
    }
}
