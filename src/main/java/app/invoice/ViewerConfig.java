/*
 * Mutable holder of viewer display settings built around a folder name; callers fill the other
 * fields through setters and read most of them back through getters.
 */
package app.invoice;

/**
 * Holds display settings for a viewer. Unset text fields stay null, while action, type and folder
 * have non-null defaults.
 */
public class ViewerConfig {

    private String action = "viewer", condition = null, description = null, type = "img", source = null, url = null, folder = "default";
    private int id = 0;

    /**
     * Private, so outside code must supply a folder through the public constructor.
     */
    private ViewerConfig() {}

    public ViewerConfig(String folder) {
        // Passing null replaces the default folder with null; no check is made.
        setFolder(folder);
    }

    public String getAction()
    {
        return action;
    }

    public String getCondition()
    {
        return condition;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSource()
    {
        return source;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
