package com.ixtafen.unity;

import android.os.Build;

import com.unity3d.player.UnityPlayerActivity;

import java.util.HashSet;

public class MainActivity extends UnityPlayerActivity {

    // Device models that are forced to use OpenGL ES
    private static final HashSet<String> GLES_MODELS = new HashSet<>();

    static {
        GLES_MODELS.add("SM-G950N");
        GLES_MODELS.add("SM-N9600");
    }

    /**
     * Detect if using Vulkan is prefer.
     * @return is using Vulkan prefer
     */
    private boolean preferVulkan() {
        return Build.MANUFACTURER.equals("Google") && Build.MODEL.startsWith("Pixel");
    }

    /**
     * Detect if using OpenGL ES is prefer.
     * @return is using OpenGL ES prefer
     */
    private boolean preferES() {
        // Exact model match. Listed models get -force-gles appended to Unity's command line.
        return GLES_MODELS.contains(Build.MODEL);
    }

    /**
     * Joins with a single space. A null or empty value on either side returns the other side
     * unchanged.
     */
    private String appendCommandLineArgument(String args, String arg) {
        if (arg == null || arg.isEmpty()) {
            return args;
        }
        if (args == null || args.isEmpty()) {
            return arg;
        }
        return args + " " + arg;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        if (preferES()) {
            cmdLine = appendCommandLineArgument(cmdLine, "-force-gles");
        }
        return cmdLine;
    }
}
