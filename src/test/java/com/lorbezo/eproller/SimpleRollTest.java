/*
 * Checks the standard roller. A roll against skill and difficulty is coloured and given a margin,
 * and Moxy swaps the two digits of the shown result. Because Moxy judges the swapped number again,
 * moxy() writes a chosen result and clicks it to make any roll certain. Bad skill or difficulty
 * input must show a toast and leave the shown result as it was.
 */
package com.lorbezo.eproller;

import static com.lorbezo.eproller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the standard roll and its Moxy swap. */
@RunWith(RobolectricTestRunner.class)
public class SimpleRollTest {
    private SimpleRoll screen;

    @Before
    public void start() {
        screen = Robolectric.setupActivity(SimpleRoll.class);
    }

    /** Moxy swaps the shown digits, so setting the shown result makes a roll certain. */
    private void moxy(String shown) {
        type(screen, R.id.Result, shown);
        click(screen, R.id.Moxy);
    }

    /**
     * The result text's colour, compared against the Success and Failure colours or white.
     */
    private int resultColour() {
        return ((TextView) screen.findViewById(R.id.Result)).getCurrentTextColor();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void rollAgainstSkillIsJudgedWithItsMargin() {
        type(screen, R.id.Skill, "50");
        click(screen, R.id.Roll);
        int roll = number(screen, R.id.Result);
        assertTrue(roll >= 0 && roll <= 99);
        // 0 always succeeds and 99 always fails; other rolls succeed at or under the skill, since
        // the default difficulty adds nothing.
        boolean success = roll == 0 || (roll <= 50 && roll != 99);
        assertEquals(screen.getColor(success ? R.color.Success : R.color.Failure), resultColour());
        // For example, 73 fails by 23, and 42 succeeds with a margin of 42.
        assertEquals(success ? roll : roll - 50, number(screen, R.id.MoS));
        assertEquals(screen.getString(success ? R.string.MarginOfSuccess : R.string.MarginOfFailure),
                text(screen, R.id.MoSLabel));
    }

    @Test
    public void moxySwapsTheDigitsOfTheShownRoll() {
        type(screen, R.id.Skill, "50");
        // Moxy is hidden on doubles, so this rolls again, up to 50 times, until it shows.
        for (int tries = 0; visibility(R.id.Moxy) != View.VISIBLE && tries < 50; tries++) {
            click(screen, R.id.Roll);
        }
        int roll = number(screen, R.id.Result);
        click(screen, R.id.Moxy);
        // Swaps tens and units: 37 gives 7 * 10 + 3 = 73.
        assertEquals(roll % 10 * 10 + roll / 10, number(screen, R.id.Result));
    }

    @Test
    public void marginIsTheRollOnSuccessAndRollMinusTargetOnFailure() {
        type(screen, R.id.Skill, "50");
        moxy("37");
        assertEquals("73", text(screen, R.id.Result));
        assertEquals(screen.getColor(R.color.Failure), resultColour());
        // 73 against 50 fails by 23, and Moxy still shows because 73 is not a double.
        assertEquals("23", text(screen, R.id.MoS));
        assertEquals(View.VISIBLE, visibility(R.id.Moxy));
        assertEquals(View.GONE, visibility(R.id.CriticalResult));
        moxy("5");
        // "5" reads as 05, so the swap gives 50, a success at exactly the skill.
        assertEquals("50", text(screen, R.id.Result));
        assertEquals(screen.getColor(R.color.Success), resultColour());
        assertEquals("50", text(screen, R.id.MoS));
    }

    @Test
    public void doublesAreCriticalAndZeroAndNinetyNineIgnoreTheTarget() {
        type(screen, R.id.Skill, "0");
        // With skill 0, a swapped 0 is still a critical success.
        select(screen, R.id.Difficulty, 6);
        moxy("0");
        assertEquals(screen.getString(R.string.CriticalSuccess), text(screen, R.id.CriticalResult));
        assertEquals(View.VISIBLE, visibility(R.id.CriticalResult));
        assertEquals(View.GONE, visibility(R.id.Moxy));
        type(screen, R.id.Skill, "90");
        select(screen, R.id.Difficulty, 0);
        // 99 against skill 90 is a critical failure.
        moxy("99");
        assertEquals(screen.getString(R.string.CriticalFailure), text(screen, R.id.CriticalResult));
        assertEquals("0", text(screen, R.id.MoS));
    }

    @Test
    public void customDifficultyTakesALeadingPlus() {
        // Position 7 is the custom difficulty, whose field shows while it is selected.
        select(screen, R.id.Difficulty, 7);
        assertEquals(View.VISIBLE, visibility(R.id.CustomDifficulty));
        type(screen, R.id.Skill, "40");
        // The leading plus is accepted: 40 + 20 gives a target of 60.
        type(screen, R.id.CustomDifficulty, "+20");
        moxy("16");
        assertEquals(screen.getColor(R.color.Failure), resultColour());
        // 16 swaps to 61, one over 60, a failure by 1.
        assertEquals("1", text(screen, R.id.MoS));
        select(screen, R.id.Difficulty, 3);
        // Choosing position 3 hides the field again.
        assertEquals(View.GONE, visibility(R.id.CustomDifficulty));
    }

    @Test
    public void withoutSkillTheRollStandsAlone() {
        // With no skill, 12 swaps to 21 and is not judged: the text is white and no margin is
        // shown.
        moxy("12");
        assertEquals("21", text(screen, R.id.Result));
        assertEquals(Color.WHITE, resultColour());
        assertEquals(View.INVISIBLE, visibility(R.id.MoS));
        moxy("44");
        // 44 is a double, so it is marked critical and Moxy is hidden even without a skill.
        assertEquals(screen.getString(R.string.CriticalResult), text(screen, R.id.CriticalResult));
        assertEquals(View.GONE, visibility(R.id.Moxy));
    }

    @Test
    public void badInputComplainsAndKeepsTheLastResult() {
        type(screen, R.id.Skill, "50");
        // Sets 21 as the result that every bad case must leave in place.
        moxy("12");
        // Each case gives the skill, difficulty position, custom difficulty and expected
        // complaint; 100 and -1 fall out of range on either side.
        Object[][] cases = {
            {"-", 3, "", R.string.InvalidNumber},
            {"100", 3, "", R.string.SkillTooHigh},
            {"-1", 3, "", R.string.SkillTooHigh},
            {"50", 7, "x", R.string.InvalidDifficulty},
            {"50", 7, "61", R.string.InvalidDifficulty},
        };
        for (Object[] c : cases) {
            type(screen, R.id.Skill, (String) c[0]);
            select(screen, R.id.Difficulty, (Integer) c[1]);
            type(screen, R.id.CustomDifficulty, (String) c[2]);
            click(screen, R.id.Moxy);
            assertEquals(screen.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
            // The swap is not done, so 21 is still shown; a completed swap would give 12.
            assertEquals("21", text(screen, R.id.Result));
        }
    }
}
