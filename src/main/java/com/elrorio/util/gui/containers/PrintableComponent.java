/*
 * Prints an AWT Component through the Java printing API, scaling it down to the page's imageable
 * width when the component is wider, and slicing its height into page-tall strips. print() opens
 * the print dialog and starts the job only if the user confirms it. The PrinterJob then calls
 * print(Graphics, PageFormat, int) for increasing page indices until that method returns
 * NO_SUCH_PAGE. Double buffering is switched off while the component paints.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * Renders an AWT Component to a page sized for the intended printer,
 * splitting the image over multiple pages if necessary.
 */
public class PrintableComponent implements Printable {
    private final Component component;

    public static void print(Component component) throws PrinterException {
        new PrintableComponent(component).print();
    }

    public PrintableComponent(Component component) {
        Assert.notNull(component);
        this.component = component;
    }

    public void print() throws PrinterException {
        final PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        // printDialog returns false when the user cancels, and in that case nothing is printed.
        if (printJob.printDialog())
            printJob.print();
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        double pageWidth = format.getImageableWidth();
        double pageHeight = format.getImageableHeight();
        int componentWidth = component.getWidth();
        // A component 1000 px wide on a page 500 px wide gets scale 0.5. Components that already
        // fit keep scale 1.
        double scale = pageWidth < componentWidth ? pageWidth / componentWidth : 1;
        // The count uses the unscaled height: 1500 px over pages 700 px tall gives ceil(2.14) = 3
        // pages, indices 0 to 2.
        int pageCount = (int) Math.ceil(component.getHeight() / pageHeight);
        if (pageIndex >= pageCount)
            return Printable.NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) graphics;
        g2.translate(format.getImageableX(), format.getImageableY());
        // Shifts the drawing up by pageIndex page heights so this page's strip lands at the top.
        // For page 2 of 700-px pages the shift is -1400.
        g2.translate(0, -pageIndex * pageHeight);
        // Clips to the current strip in component coordinates, so content from neighbouring strips
        // is not drawn onto this page.
        g2.setClip(0, (int) (pageIndex * pageHeight), (int) Math.ceil(componentWidth), (int) Math.ceil(pageHeight));
        g2.scale(scale, scale);
        // Turns off Swing's offscreen buffer so the component paints directly into the printer
        // graphics, and turns it back on afterwards.
        disableDoubleBuffering();
        component.paint(g2);
        enableDoubleBuffering();
        return Printable.PAGE_EXISTS;
    }

    private void disableDoubleBuffering() {
        RepaintManager.currentManager(component).setDoubleBufferingEnabled(false);
    }

    private void enableDoubleBuffering() {
        RepaintManager.currentManager(component).setDoubleBufferingEnabled(true);
    }
}
