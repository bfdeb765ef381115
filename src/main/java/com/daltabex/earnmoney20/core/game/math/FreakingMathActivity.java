/*
 * Runs a timed true-or-false arithmetic game on a layout built in code. newGame resets the score
 * and calls nextQuestion. nextQuestion draws a sum, decides whether to show it right or wrong, and
 * restarts a countdown. answer either scores and moves on, or calls gameOver. A wrong answer and a
 * timer that runs out both lead to gameOver, whose dialog either restarts through newGame or
 * closes the screen. The playing flag gates answers and keeps gameOver to one run per game.
 */
package com.daltabex.earnmoney20.core.game.math;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltabex.earnmoney20.R;

import java.util.Locale;
import java.util.Random;

/**
 * Freaking Math: is "a + b = c" true or false? Each right answer scores a point and must come
 * before the timer runs out; a wrong or late answer ends the game.
 */
public class FreakingMathActivity extends AppCompatActivity {

    /**
     * Milliseconds allowed per question; it is also the progress bar's maximum, so the bar shows
     * the time left in milliseconds.
     */
    public static final long ANSWER_TIME = 3000;

    public Random random = new Random();
    /**
     * a and b are the shown addends, result is the shown sum, and correct tells whether result
     * equals a + b.
     */
    public int a, b, result, score;
    public boolean correct;
    public boolean playing;
    public TextView scoreText, questionText;
    public ProgressBar timeBar;
    public Button trueButton, falseButton;
    public CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(32, 32, 32, 32);
        root.setBackgroundColor(Color.parseColor("#1565C0"));

        scoreText = new TextView(this);
        scoreText.setTextColor(Color.WHITE);
        scoreText.setTextSize(20);
        questionText = new TextView(this);
        questionText.setTextColor(Color.WHITE);
        questionText.setTextSize(44);
        questionText.setGravity(Gravity.CENTER);
        questionText.setPadding(0, 96, 0, 96);
        timeBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        timeBar.setMax((int) ANSWER_TIME);
        trueButton = new Button(this);
        trueButton.setText(R.string.game_true);
        falseButton = new Button(this);
        falseButton.setText(R.string.game_false);
        trueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        falseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        root.addView(scoreText);
        root.addView(questionText);
        root.addView(timeBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(trueButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(falseButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        newGame();
    }

    public void newGame() {
        score = 0;
        playing = true;
        nextQuestion();
    }

    public void nextQuestion() {
        // the numbers grow with the score
        int max = 5 + score * 2;
        // Each addend is drawn from 1 to max: with score 0 both are 1 to 5, and with score 10 (max
        // 25) they are 1 to 25.
        a = 1 + random.nextInt(max);
        b = 1 + random.nextInt(max);
        correct = random.nextBoolean();
        int offset = 1 + random.nextInt(3);
        // A wrong sum is off by 1 to 3, so it never equals a + b. It is raised instead of lowered
        // when lowering would reach zero or below: a = 1, b = 1 and offset 3 give 5, never -1.
        result = correct ? a + b : random.nextBoolean() || a + b <= offset ? a + b + offset : a + b - offset;
        scoreText.setText(String.format(Locale.US, getString(R.string.game_score), score));
        questionText.setText(String.format(Locale.US, "%d + %d\n= %d", a, b, result));

        // The previous countdown is cancelled first; otherwise its onFinish would still fire and
        // end the game during the new question.
        if (timer != null) {
            timer.cancel();
        }
        // Ticks every 50 ms, so the bar shrinks smoothly from 3000 toward 0.
        timer = new CountDownTimer(ANSWER_TIME, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeBar.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timeBar.setProgress(0);
                gameOver();
            }
        }.start();
    }

    public void answer(boolean saysTrue) {
        // Taps that come after the game has ended, while the end dialog is up, are ignored.
        if (!playing) {
            return;
        }
        if (saysTrue == correct) {
            score++;
            nextQuestion();
        } else {
            gameOver();
        }
    }

    public void gameOver() {
        // A wrong answer and an expired timer can both reach this point; the guard keeps it to one
        // dialog per game.
        if (!playing) {
            return;
        }
        playing = false;
        timer.cancel();
        new AlertDialog.Builder(this)
                .setTitle(R.string.game_over)
                .setMessage(String.format(Locale.US, getString(R.string.game_score), score))
                .setCancelable(false)
                .setPositiveButton(R.string.game_play_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newGame();
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot call gameOver and build a dialog after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
