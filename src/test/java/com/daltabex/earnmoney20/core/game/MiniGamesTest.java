/*
 * Checks the rules of three mini games under Robolectric by setting their public fields by hand
 * and driving their views: a 4x4 sliding-tile board, a minesweeper activity and a true/false sum
 * activity. Each test sets the state that would otherwise be random, such as the board cells or
 * the mine layout, so each outcome is fixed. It then checks the game's fields and the message of
 * the latest AlertDialog, read through ShadowAlertDialog, which exposes only the most recent
 * dialog.
 */
package com.daltabex.earnmoney20.core.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;

import com.daltabex.earnmoney20.R;
import com.daltabex.earnmoney20.core.game.math.FreakingMathActivity;
import com.daltabex.earnmoney20.core.game.mines.MinesweeperGame;
import com.daltabex.earnmoney20.core.game.zero.TwoZeroBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The rules of the three mini games. */
@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest {

    @Test
    public void twoZeroMergesEachPairOnceTowardTheSwipe() {
        TwoZeroBoard board = new TwoZeroBoard();
        // The first row shows that a tile merges at most once per move: 2,2,2,2 becomes 4,4 and
        // not 8. The third row shows that a merge reaches across a gap, with 4,0,4 giving 8, and
        // that the 8 already there is left unmerged beside it.
        board.cells = new int[][]{{2, 2, 2, 2}, {2, 2, 4, 0}, {4, 0, 4, 8}, {0, 0, 0, 2}};
        assertTrue(board.move(TwoZeroBoard.LEFT));
        assertArrayEquals(new int[][]{{4, 4, 0, 0}, {4, 4, 0, 0}, {8, 8, 0, 0}, {2, 0, 0, 0}}, board.cells);
        // The score grows by the value of each tile made by a merge: 4 and 4 from the first row, 4
        // from the second and 8 from the third.
        assertEquals(4 + 4 + 4 + 8, board.score);

        board.cells = new int[][]{{2, 0, 0, 0}, {2, 0, 0, 0}, {4, 0, 0, 0}, {4, 0, 0, 0}};
        assertTrue(board.move(TwoZeroBoard.DOWN));
        // DOWN packs toward the last row, so the column 2,2,4,4 ends as 4 over 8 at the bottom.
        assertArrayEquals(new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {4, 0, 0, 0}, {8, 0, 0, 0}}, board.cells);
        // A move that changes no cell returns false: 4 over 8 can neither slide nor merge.
        assertFalse(board.move(TwoZeroBoard.DOWN));

        // A checkerboard of 2 and 4 has no empty cell and no equal neighbours, so no move remains.
        board.cells = new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};
        assertFalse(board.canMove());
    }

    @Test
    public void minesweeperFloodsZerosAndLosesOnAMine() {
        MinesweeperGame game = Robolectric.buildActivity(MinesweeperGame.class).setup().get();
        // Replacing the mine array after setup gives a known layout with one mine, in the corner.
        game.mines = new boolean[MinesweeperGame.ROWS][MinesweeperGame.COLS];
        game.mines[0][0] = true;
        game.cells[0][0].performLongClick();
        assertTrue(game.flagged[0][0]);
        // A flagged cell ignores a click, so the mine under the flag stays hidden.
        game.cells[0][0].performClick();
        assertFalse(game.revealed[0][0]);

        // The opposite corner has no mined neighbour, so the click flood-opens the connected zero
        // cells from there.
        game.cells[8][8].performClick();
        // The cell beside the only mine shows its count. Zero cells, such as the middle one in the
        // next check, show empty text.
        assertEquals("1", game.cells[0][1].getText().toString());
        assertEquals("", game.cells[4][4].getText().toString());
        assertTrue(game.revealed[1][1] && game.revealed[8][0]);
        // with a single mine the flood opens every safe cell: a win
        int hidden = 0;
        for (boolean[] row : game.revealed) for (boolean open : row) if (!open) hidden++;
        assertEquals(1, hidden);
        // Opening the last safe cell ends play and shows the win message.
        assertFalse(game.playing);
        assertEquals(game.getString(R.string.mines_won), Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // The mine array is set again after newGame so the next click meets a known layout.
        game.newGame();
        game.mines = new boolean[MinesweeperGame.ROWS][MinesweeperGame.COLS];
        game.mines[4][4] = true;
        game.cells[4][4].performClick();
        assertFalse(game.playing);
        assertEquals(game.getString(R.string.mines_lost), Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // Once the game is lost, clicks reveal nothing.
        game.cells[0][0].performClick();
        assertFalse(game.revealed[0][0]);
    }

    @Test
    public void freakingMathScoresRightAnswersAndEndsOnWrongOrLate() {
        FreakingMathActivity game = Robolectric.buildActivity(FreakingMathActivity.class).setup().get();
        for (int i = 1; i <= 3; i++) {
            // The correct flag tells whether the shown result equals a plus b, and the test uses
            // it to pick the right button.
            assertEquals(game.result == game.a + game.b, game.correct);
            (game.correct ? game.trueButton : game.falseButton).performClick();
            assertEquals(i, game.score);
        }
        (game.correct ? game.falseButton : game.trueButton).performClick();
        assertFalse(game.playing);
        assertEquals("Score: 3", Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // After the round ends, button clicks leave the score unchanged.
        game.trueButton.performClick();
        assertEquals(3, game.score);

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's positive button, which
        // restarts play with the score at 0.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.playing);
        assertEquals(0, game.score);
        // With no answer given for ANSWER_TIME, plus a 100 ms margin, the round ends on its own.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FreakingMathActivity.ANSWER_TIME + 100));
        assertFalse(game.playing);
    }
}
