/*
 * Callbacks through which an item list, title, icon, raw data, state code and progress count reach
 * a view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface ResultListener2 {

    public void setItems(Vector items);

    public void setTitle(String title);

    public void setIcon(Image icon);

    public void setData(byte[] data);

    public void setState(int state);

    public void setProgress(int count);
}
