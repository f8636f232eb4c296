package dk.nornevo.remote;

/**
 * JsonResponseError is a basic error handler that indicates how the JSON fetch was responded. The *Reason* string
 * will also be filled with the server error detail if available.
 */
public class JsonResponseError {
    private ERROR_CODE ErrorCode;
    private String Reason;

    public ERROR_CODE getErrorCode() {
        return ErrorCode;
    }

    public JsonResponseError setErrorCode(ERROR_CODE errorCode) {
        ErrorCode = errorCode;
        return this;
    }

    public String getReason() {
        return Reason;
    }

    public JsonResponseError setReason(String reason) {
        Reason = reason;
        return this;
    }

    /**
     * HTTP_ERROR means a non-2xx status, NO_DATA means no usable root, JSON_ERROR means the root
     * object held the error node, and TASK_CANCELLED means the task was cancelled.
     */
    public enum ERROR_CODE {
        NO_DATA,
        PARSING_EXCEPTION,
        HTTP_ERROR,
        JSON_ERROR,
        TASK_CANCELLED
    }
}
