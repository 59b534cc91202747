package app.invoice;

/**
 * Holds display settings for a viewer. Unset text fields stay null, while viewer, image and folder
 * have non-null defaults.
 */
public class ViewerConfig {

    private String viewer = "viewer", title = null, subtitle = null, image = "img", label = null, caption = null, folder = "default";
    private int index = 0;

    /**
     * Private, so outside callers must supply a folder.
     */
    private ViewerConfig() {}

    public ViewerConfig(String folder) {
        setFolder(folder);
    }

    public String getViewer()
    {
        return viewer;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getLabel()
    {
        return label;
    }

    public String getImage()
    {
        return image;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    public void setViewer(String viewer)
    {
        this.viewer = viewer;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }
}
