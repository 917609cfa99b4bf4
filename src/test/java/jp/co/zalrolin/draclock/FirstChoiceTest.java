/*
 * Walks the chain of screens for choosing a character, a costume and an expression, checking which
 * taps move on and what gets stored. Each screen is opened with the intent the previous one
 * started, so the extras passed between screens are exercised as well. The first test follows the
 * first-run path through a warning dialog and ends at the main screen with the choices saved. The
 * second test checks that locked positions start nothing, both before and after the first choice.
 */
package jp.co.zalrolin.draclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import jp.co.zalrolin.draclock.activity.MainActivity;
import jp.co.zalrolin.draclock.activity.menu.CharacterSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.CostumeSelectActivity;
import jp.co.zalrolin.draclock.activity.menu.ExpressionSelectActivity;
import jp.co.zalrolin.draclock.prefernce.AppPrefernce;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FirstChoiceTest extends AppTest {

    @Before
    public void downloadContent() throws Exception {
        download();
        // Clears dialogs left by other tests, so the assertNull checks on the latest dialog only
        // see this test's dialogs.
        ShadowDialog.reset();
    }

    /**
     * Waits for the grid's adapter before returning, because taps made earlier would find no
     * items.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        return activity;
    }

    private static void tap(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid_view);
        // No item view is passed; the position doubles as the item id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void characterCostumeAndExpressionAreSaved() throws Exception {
        CharacterSelectActivity characters = open(CharacterSelectActivity.class, null);
        assertEquals(5, ((GridView) characters.findViewById(R.id.grid_view)).getAdapter().getCount());
        tap(characters, 1);
        // On the first run, choosing a character raises a warning dialog, and only its positive
        // button goes on to the costume screen.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the dialog button run before the started activity is read.
        idle(0);
        Intent toCostume = started(characters, CostumeSelectActivity.class);

        CostumeSelectActivity costumes = open(CostumeSelectActivity.class, toCostume);
        tap(costumes, 1);
        Intent toExpression = started(costumes, ExpressionSelectActivity.class);

        ExpressionSelectActivity expressions = open(ExpressionSelectActivity.class, toExpression);
        tap(expressions, 3);
        // Choosing an expression starts the main screen and closes the expression screen.
        started(expressions, MainActivity.class);
        assertTrue(expressions.isFinishing());

        // Finishing the chain sets the first-launch flag and unlocks the chosen character, besides
        // storing all three choices.
        assertTrue(AppPrefernce.getFirstLaunch(app));
        assertTrue(AppPrefernce.getUnLockedCharacter(app, 1));
        assertEquals(1, AppPrefernce.getCharacterType(app));
        assertEquals(1, AppPrefernce.getCostumeType(app));
        assertEquals(3, AppPrefernce.getExpressionType(app));
    }

    @Test
    public void lockedChoicesDoNothing() throws Exception {
        // before the first choice only the first four characters are offered
        CharacterSelectActivity characters = open(CharacterSelectActivity.class, null);
        // Position 4 is the fifth character, outside the first four: no dialog and no activity.
        tap(characters, 4);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(characters).getNextStartedActivity());

        // after it, a character must be unlocked, and opens without the warning
        AppPrefernce.setFirstLaunch(app, true);
        // Only character 2 is unlocked here, so the tap on character 0 starts nothing and the tap
        // on 2 opens the costume screen with no warning.
        AppPrefernce.setUnLockCharacer(app, 2, true);
        tap(characters, 0);
        assertNull(shadowOf(characters).getNextStartedActivity());
        tap(characters, 2);
        assertNull(ShadowDialog.getLatestDialog());
        Intent toCostume = started(characters, CostumeSelectActivity.class);

        CostumeSelectActivity costumes = open(CostumeSelectActivity.class, toCostume);
        // Costume 2 of character 2 starts nothing.
        tap(costumes, 2);
        assertNull(shadowOf(costumes).getNextStartedActivity());

        // Built by hand with the extras the expression screen reads, so it can be opened for
        // character 2 in uniform 0 without going through the costume screen.
        Intent toExpression = new Intent(app, ExpressionSelectActivity.class)
                .putExtra(ExpressionSelectActivity.INTENT_KEY_CHARACTER_TYPE, 2)
                .putExtra(ExpressionSelectActivity.INTENT_KEY_UNIFORM_TYPE, 0);
        ExpressionSelectActivity expressions = open(ExpressionSelectActivity.class, toExpression);
        // Position 6 neither starts the main screen nor closes the screen, and the stored
        // character stays at 0.
        tap(expressions, 6);
        assertNull(shadowOf(expressions).getNextStartedActivity());
        assertFalse(expressions.isFinishing());
        assertEquals(0, AppPrefernce.getCharacterType(app));
    }
}
