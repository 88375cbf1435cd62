/*
 * Abstract, empty base class that ties its subclasses to Nokia's FullCanvas.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

public abstract class BaseCanvas extends FullCanvas {
}
