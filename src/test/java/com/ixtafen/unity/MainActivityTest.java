/*
 * Checks how MainActivity rewrites the Unity command line in the "unity" extra by device model.
 * Listed models get -force-gles appended, or get the flag alone when the line is null, and other
 * models keep the line unchanged. Build.MODEL is set before each launch.
 */
package com.ixtafen.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String commandLine(String model, String cmdLine) {
        ShadowBuild.setModel(model);
        return Host.launch(cmdLine).getIntent().getStringExtra("unity");
    }

    @Test
    public void listedModelGetsForceGles() {
        assertEquals("-logFile log.txt -force-gles", commandLine("SM-N9600", "-logFile log.txt"));
    }

    @Test
    public void otherModelsKeepTheCommandLine_listedOnesWithoutOneGetTheFlagAlone() {
        assertEquals("-logFile log.txt", commandLine("SM-G950F", "-logFile log.txt"));
        assertEquals("-force-gles", commandLine("SM-G950N", null));
    }
}
