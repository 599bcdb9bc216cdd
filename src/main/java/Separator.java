/*
 * Draws a horizontal etched line across the full width, centred vertically: a shadow band above
 * the midline and a highlight band below it, each thickness / 2 rows tall.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

//==================================================
// class Separator
// creates a horizontal separator
//==================================================

class Separator extends Component
{
    private int thickness = 2;

    public void paint (Graphics g)
    {
        // Paint with no background color
        Dimension d = getSize();
        SystemColor lc = SystemColor.controlLtHighlight;
        g.setColor(SystemColor.controlShadow);
        // For height 10 and thickness 2, row 4 is shadow and row 5 is highlight.
        for (int i = d.height / 2 - thickness / 2; i < d.height / 2; i++) {
            g.drawLine(0, i, d.width, i);
        }
        g.setColor(lc);
        for (int i = d.height / 2; i < d.height / 2 + thickness / 2; i++) {
            g.drawLine(0, i, d.width, i);
        }
    }

    public Dimension getPreferredSize ()
    {
        // The preferred width follows the current size, while the height is fixed to thickness.
        Dimension d = getSize();
        d.height = thickness;
        return d;
    }
}
