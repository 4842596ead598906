// Stand-in for LWJGL's FMOD core bindings (no native code): the result codes, version, limits and init flag the Lumix audio code uses.
package org.lwjgl.fmod;

public class FMOD {

    public static final int FMOD_VERSION = 0x00020304;
    public static final int FMOD_MAX_LISTENERS = 8;

    public static final int FMOD_OK = 0;
    public static final int FMOD_ERR_FILE_BAD = 13;
    public static final int FMOD_ERR_FILE_NOTFOUND = 18;
    public static final int FMOD_ERR_INVALID_HANDLE = 30;
    public static final int FMOD_ERR_INVALID_PARAM = 31;
    public static final int FMOD_ERR_EVENT_ALREADY_LOADED = 70;
    public static final int FMOD_ERR_EVENT_NOTFOUND = 74;

    public static final int FMOD_INIT_NORMAL = 0;

    /**
     * In this stub, codes not listed here give "Unknown error.", whereas FMOD's own table has a
     * message for every result code.
     */
    public static String FMOD_ErrorString(int errcode) {
        return switch (errcode) {
            case FMOD_OK -> "No errors.";
            case FMOD_ERR_FILE_BAD -> "Error loading file.";
            case FMOD_ERR_FILE_NOTFOUND -> "File not found.";
            case FMOD_ERR_INVALID_HANDLE -> "An invalid object handle was used.";
            case FMOD_ERR_INVALID_PARAM -> "An invalid parameter was passed to this function.";
            case FMOD_ERR_EVENT_ALREADY_LOADED -> "The specified bank has already been loaded.";
            case FMOD_ERR_EVENT_NOTFOUND -> "The requested event, parameter, bus or vca could not be found.";
            default -> "Unknown error.";
        };
    }
}
