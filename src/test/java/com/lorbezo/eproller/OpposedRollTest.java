/*
 * Checks the opposed-roll screen, where each of two players has a skill, difficulty, result,
 * margin and Moxy button. Setup gives the players skills 50 and 60. shown() writes both results
 * directly, so a Moxy click swaps a chosen number into place. One Moxy click judges both players
 * again, so a single click checks both margins and labels.
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the opposed roll, with a difficulty and a Moxy for each player. */
@RunWith(RobolectricTestRunner.class)
public class OpposedRollTest {
    private OpposedRoll screen;

    @Before
    public void start() {
        screen = Robolectric.setupActivity(OpposedRoll.class);
        type(screen, R.id.Skill1, "50");
        type(screen, R.id.Skill2, "60");
    }

    private void shown(String result1, String result2) {
        type(screen, R.id.Result1, result1);
        type(screen, R.id.Result2, result2);
    }

    @Test
    public void rollShowsBothPlayersAgainstEachOther() {
        click(screen, R.id.Roll);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.VS).getVisibility());
        // Each row holds a player's result view, margin view and skill; the default difficulty
        // leaves the target at the skill.
        int[][] players = {{R.id.Result1, R.id.MoS1, 50}, {R.id.Result2, R.id.MoS2, 60}};
        for (int[] p : players) {
            int roll = number(screen, p[0]);
            assertTrue(roll >= 0 && roll <= 99);
            // 0 always succeeds and 99 always fails; any other roll succeeds at or under the
            // target.
            boolean success = roll == 0 || (roll <= p[2] && roll != 99);
            // On failure the margin is how far the roll is over the target; 73 against 60 gives
            // 13.
            assertEquals(success ? roll : roll - p[2], number(screen, p[1]));
        }
    }

    @Test
    public void moxySwapsOnlyThatPlayersDigits() {
        shown("37", "82");
        click(screen, R.id.Moxy1);
        // 37 becomes 73, and the other player's 82 is untouched.
        assertEquals("73", text(screen, R.id.Result1));
        assertEquals("82", text(screen, R.id.Result2));
        click(screen, R.id.Moxy2);
        assertEquals("73", text(screen, R.id.Result1));
        assertEquals("28", text(screen, R.id.Result2));
    }

    @Test
    public void eachPlayerHasTheirOwnDifficulty() {
        // Position 7 shows the custom difficulty field, and -20 makes player 1's target 30.
        select(screen, R.id.Difficulty1, 7);
        type(screen, R.id.CustomDifficulty1, "-20");
        select(screen, R.id.Difficulty2, 0);
        shown("13", "89");
        click(screen, R.id.Moxy1);
        assertEquals(screen.getString(R.string.MarginOfFailure), text(screen, R.id.MoSLabel1));
        // Swapped to 31, one over 30, a failure by 1.
        assertEquals("1", text(screen, R.id.MoS1));
        assertEquals(screen.getString(R.string.MarginOfSuccess), text(screen, R.id.MoSLabel2));
        // Player 2's 89 is not swapped but is still judged: a success with margin 89 against skill
        // 60 at difficulty position 0.
        assertEquals("89", text(screen, R.id.MoS2));
        // Position 0 is not custom, so its field stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.CustomDifficulty2).getVisibility());
    }

    @Test
    public void doublesAreCriticalAndZeroAndNinetyNineIgnoreTheTarget() {
        type(screen, R.id.Skill1, "0");
        select(screen, R.id.Difficulty1, 6);
        type(screen, R.id.Skill2, "90");
        select(screen, R.id.Difficulty2, 0);
        // Swapping leaves 0 as 0 and 99 as 99, so both players keep these results.
        shown("0", "99");
        click(screen, R.id.Moxy1);
        assertEquals(screen.getString(R.string.CriticalSuccess), text(screen, R.id.CriticalResult1));
        // A double has nothing to swap, so Moxy is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.Moxy1).getVisibility());
        assertEquals(screen.getString(R.string.CriticalFailure), text(screen, R.id.CriticalResult2));
        // The critical failure shows a margin of 0.
        assertEquals("0", text(screen, R.id.MoS2));
    }

    @Test
    public void badInputComplainsAndKeepsTheResults() {
        shown("12", "34");
        // Each row gives skill 1, skill 2 and the custom difficulty for players 1 and 2. An empty
        // custom difficulty selects position 3, and any other selects position 7.
        String[][] cases = {
            {"50", "", "", ""}, {"50", "100", "", ""}, {"-1", "60", "", ""},
            {"50", "60", "x", ""}, {"50", "60", "", "61"},
        };
        int[] complaints = {R.string.InvalidNumber, R.string.SkillTooHigh, R.string.SkillTooHigh,
            R.string.InvalidDifficulty, R.string.InvalidDifficulty};
        for (int i = 0; i < cases.length; i++) {
            type(screen, R.id.Skill1, cases[i][0]);
            type(screen, R.id.Skill2, cases[i][1]);
            select(screen, R.id.Difficulty1, cases[i][2].isEmpty() ? 3 : 7);
            type(screen, R.id.CustomDifficulty1, cases[i][2]);
            select(screen, R.id.Difficulty2, cases[i][3].isEmpty() ? 3 : 7);
            type(screen, R.id.CustomDifficulty2, cases[i][3]);
            click(screen, R.id.Moxy1);
            // In order, the complaints are: empty skill 2 gives invalid number, 100 and -1 are
            // both too high, and "x" and 61 are invalid difficulties.
            assertEquals(screen.getString(complaints[i]), ShadowToast.getTextOfLatestToast());
            // Bad input stops the swap, so player 1's 12 stays.
            assertEquals("12", text(screen, R.id.Result1));
        }
    }
}
