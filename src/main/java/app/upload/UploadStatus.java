/*
 * Lists the states an upload item passes through, ending in UPLOADED or ERROR.
 */
package app.upload;

public enum UploadStatus {
    NONE,
    PREPARING,
    UPLOADING,
    UPLOADED,
    ERROR
}
