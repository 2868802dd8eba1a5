package app.cloud;

import com.veltazo.cloud.CloudStorage;

/**
 * One entry of a cloud folder listing. Dropbox and OneDrive entries carry a path, Google Drive
 * entries an id.
 */
public class CloudFile {

    public enum FileKind {
        FOLDER, IMAGE, FILE
    }

    private final CloudStorage cloud;
    private final FileKind kind;
    private String name;
    private String path;
    private String id;

    public CloudFile(CloudStorage cloud, String name, FileKind kind) {
        this.cloud = cloud;
        this.name = name;
        this.kind = kind;
    }

    public FileKind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
