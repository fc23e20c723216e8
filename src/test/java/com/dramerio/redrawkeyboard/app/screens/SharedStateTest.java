/*
 * Sets three keyboard options for a returning user, restarts the process and checks that each
 * option, along with the consent flag, reads back as saved. AppSettings must therefore load them
 * from storage rather than hold them only in memory.
 */
package com.dramerio.redrawkeyboard.app.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramerio.redrawkeyboard.AppSettings;

import org.junit.Test;

/** The app's settings state is kept in its preferences across a process restart. */
public class SharedStateTest extends ScreenTest {

    @Test
    public void settingsSurviveAProcessRestart() throws Exception {
        returningUser();
        AppSettings.getInstance().setAutoCorrect(false);
        AppSettings.getInstance().setNumbersRow(true);
        AppSettings.getInstance().setArrows(true);

        // Everything set before this line must be read back from storage after it.
        restartProcess();

        assertTrue(AppSettings.getInstance().getDataLibsInit());
        assertFalse(AppSettings.getInstance().getAutoCorrect());
        assertTrue(AppSettings.getInstance().getNumbersRow());
        assertTrue(AppSettings.getInstance().getArrows());
    }
}
