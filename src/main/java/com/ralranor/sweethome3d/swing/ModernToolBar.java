/*
 * A Swing toolbar built from titled groups of buttons that switches between an expanded and a
 * collapsed look. ModernToolBar lays its children in one horizontal strip through TwoStatesLayout,
 * which shrinks children to their minimum width, lowest constraint value first, when the strip is
 * narrower than the sum of preferred widths. Each ModernPanel puts a bold title above an inner
 * panel run by DynamicFlowLayout, which places children on a grid of square cells across a number
 * of rows. That layout tries child orders to find the one whose rows end most evenly, and caches
 * it. collapse, expand and toggleCollapsed push the state into the strip layout and into every
 * panel, and collapsed panels get a single row.
 */
package com.ralranor.sweethome3d.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ModernToolBar extends JPanel {
  /**
   * Row count each panel gets while expanded; collapsed panels get one row instead.
   */
  private int maxRows;
  /**
   * Cell side in pixels, used for panels created through addPanel(String).
   */
  private int cellSize;
  private boolean collapsed = false;
  /**
   * Set by addPanel; it stays null until the first addPanel, so addToLastPanel before that throws
   * NullPointerException.
   */
  private ModernPanel lastPanel = null;
  
  public ModernToolBar() {
    // Defaults are two rows of 37-pixel cells.
    this(2, 37);
  }
  
  public ModernToolBar(int maxRows, int cellSize) {
    super(new TwoStatesLayout());
    this.maxRows = maxRows;
    this.cellSize = cellSize;
  }
  
  public void addSeparator() {
    // The layout stretches a separator to the full inner height, so only the 5-pixel width set
    // here matters.
    JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
    sep.setMinimumSize(new Dimension(5, 1));
    sep.setPreferredSize(new Dimension(5, 1));
    this.add(sep);
  }
  
  public void addFiller() {
    // The glue is a Box.Filler, which TwoStatesLayout treats as a spring that pushes every later
    // visible component against the right edge.
    this.add(Box.createHorizontalGlue());
  }
  
  public ModernPanel addPanel(String name) {
    return addPanel(name, this.cellSize);
  }
  
  public ModernPanel addPanel(String name, int cellSize) {
    // The panel takes the toolbar's current maxRows; it is added without constraints, so
    // TwoStatesLayout gives it order value 1.0.
    ModernPanel panel = new ModernPanel(name, cellSize, this.maxRows);
    this.lastPanel = panel;
    this.add(panel);
    return panel;
  }
  
  public Component addToLastPanel(Component c) {
    // Goes through ModernPanel.add, so the component lands in the panel's cell grid and not beside
    // its title.
    return this.lastPanel.add(c);
  }
  
  public void collapse() {
    this.collapsed = true;
    this.update();
  }
  
  public void expand() {
    this.collapsed = false;
    this.update();
  }
  
  public void toggleCollapsed() {
    this.collapsed = !this.collapsed;
    this.update();
  }
  
  /**
   * The strip layout's flag is set first, then each panel's rows and flag, and revalidate then
   * makes both layouts recompute; separators and fillers are left alone.
   */
  private void update() {
    ((TwoStatesLayout) this.getLayout()).setCollapsed(this.collapsed);
    for (var c : this.getComponents()) {
      if (c instanceof ModernPanel) {
        var p = (ModernPanel) c;
        // A single row makes computeBestDisposition skip its search, and setRows clears the
        // panel's cached orders only when the count really changes.
        p.setRows(this.collapsed ? 1 : this.maxRows);
        p.setCollapsed(this.collapsed);
        p.revalidate();
      }
    }
    this.revalidate();
  }
  
  /**
   * Layout which organizes components maintaining a minimum width
   * when collapsed and only a preferred width when expanded.
   */
  private static class TwoStatesLayout implements LayoutManager2 {
    /**
     * Pairs of component and order value, kept sorted ascending; a new entry goes after equal
     * values, so ties keep insertion order.
     */
    private final ArrayList<Map.Entry<Component, Float>> constraints = new ArrayList<>();
    /**
     * When true, components not picked for shrinking also use their minimum size.
     */
    private boolean collapsed;
    
    public boolean isCollapsed() {
      return this.collapsed;
    }
    
    public void setCollapsed(boolean collapsed) {
      this.collapsed = collapsed;
    }
    
    @Override
    public void addLayoutComponent(String name, Component comp) {
      // nothing to do here
    }
    
    @Override
    public void removeLayoutComponent(Component comp) {
      // Matches by identity and removes only the first entry for the component.
      for (int i = 0; i < this.constraints.size(); i++) {
        if (this.constraints.get(i).getKey() == comp) {
          this.constraints.remove(i);
          break;
        }
      }
    }
    
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
      // Null becomes 1.0; a String is parsed, with NumberFormatException on bad text; Float,
      // Double and Integer are converted; any other type throws.
      Float index;
      if (constraints == null) index = 1.0f;
      else if (constraints instanceof String) index = Float.parseFloat((String) constraints);
      else if (constraints instanceof Float) index = (Float) constraints;
      else if (constraints instanceof Double) index = ((Double) constraints).floatValue();
      else if (constraints instanceof Integer) index = ((Integer) constraints).floatValue();
      else throw new RuntimeException("Invalid constraints type");
      
      // The entries are kept sorted by their value, which sets the order
      // in which components are reduced to their minimum size.
      var it = this.constraints.listIterator();
      // Stops at the first larger value and steps back so add inserts before it; with values [1,
      // 2, 2], a new 1.5 goes between 1 and 2, a new 2 after both 2s. With no larger value the
      // iterator ends at the tail and the entry is appended.
      while (it.hasNext()) {
        var entry = it.next();
        if (index < entry.getValue()) {
          it.previous();
          break;
        }
      }
      it.add(new AbstractMap.SimpleImmutableEntry<>(comp, index));
    }
    
    @Override
    public Dimension maximumLayoutSize(Container target) {
      return null;
    }
    
    @Override
    public float getLayoutAlignmentX(Container target) {
      return 0f;
    }
    
    @Override
    public float getLayoutAlignmentY(Container target) {
      return 0f;
    }
    
    @Override
    public void invalidateLayout(Container target) {
      // nothing to do here
    }
    
    @Override
    public Dimension preferredLayoutSize(Container parent) {
      // Width is the sum of visible children's preferred widths plus side insets; height is the
      // tallest visible child plus top and bottom insets.
      Insets insets = parent.getInsets();
      Dimension dim = new Dimension(insets.left + insets.right, 0);
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component c = parent.getComponent(i);
        if (c.isVisible()) {
          Dimension size = c.getPreferredSize();
          dim.width += size.width;
          dim.height = Math.max(dim.height, size.height);
        }
      }
      dim.height += insets.top + insets.bottom;
      return dim;
    }
    
    @Override
    public Dimension minimumLayoutSize(Container parent) {
      // Same sums as preferredLayoutSize, using minimum sizes.
      Insets insets = parent.getInsets();
      Dimension dim = new Dimension(insets.left + insets.right, 0);
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component c = parent.getComponent(i);
        if (c.isVisible()) {
          Dimension size = c.getMinimumSize();
          dim.width += size.width;
          dim.height = Math.max(dim.height, size.height);
        }
      }
      dim.height += insets.top + insets.bottom;
      return dim;
    }
    
    @Override
    public void layoutContainer(Container parent) {
      Insets insets = parent.getInsets();
      int h = parent.getHeight() - insets.top - insets.bottom;
      
      Map<Component, Boolean> minimal = new HashMap<>();
      Dimension preferred = this.preferredLayoutSize(parent);
      
      // Starting from the total preferred width, walks the entries in ascending value order, marks
      // each visible one as minimal and takes away its preferred minus minimum width until the
      // total fits. Example: 500 px available, 600 preferred; a first entry with 200 preferred and
      // 80 minimum brings the total to 480 and stops. The loop expects one entry per child.
      int w = parent.getWidth() - insets.left - insets.right;
      int mw = preferred.width;
      for (int i = 0; i < parent.getComponentCount() && mw > w; i++) {
        Component c = this.constraints.get(i).getKey();
        if (!c.isVisible()) continue;
        minimal.put(c, true);
        
        Dimension m = c.getMinimumSize();
        Dimension p = c.getPreferredSize();
        mw += m.width - p.width;
      }
      
      // Placement pass in child order, left to right from the left inset.
      int x = insets.left;
      
      for (int i = 0; i < parent.getComponentCount(); i++) {
        Component c = parent.getComponent(i);
        if (c.isVisible()) {
          if (c instanceof Box.Filler) {
            int diff = 0;
            // Sums the widths of the following components to push them to the right
            for (int j = i + 1; j < parent.getComponentCount(); j++) {
              Component n = parent.getComponent(j);
              // Hidden components take no room.
              if (!n.isVisible()) continue;
              // Each later visible component counts with the width it will really get: minimum if
              // marked, or if collapsed and unmarked; preferred otherwise.
              Dimension size = minimal.getOrDefault(n, this.collapsed) ? n.getMinimumSize() : n.getPreferredSize();
              diff += size.width;
            }
            // Jumps x so the remaining components end at the right inset; Math.max keeps x from
            // moving left when there is no spare room. Example: width 800, diff 300, x 400 becomes
            // 500. The filler itself gets no bounds.
            x = Math.max(x, parent.getWidth() - insets.right - diff);
          } else {
            Dimension size = minimal.getOrDefault(c, this.collapsed) ? c.getMinimumSize() : c.getPreferredSize();
            if (c instanceof JSeparator) size.height = h;
            // Bottom-aligned: the component's lower edge sits on the inner bottom, so shorter
            // components sit low.
            c.setBounds(x, insets.top + h - size.height, size.width, size.height);
            x += size.width;
          }
        }
      }
    }
  }
  
  /**
   * Title label in row 0 and the cell grid in row 1 of a GridBagLayout; both add methods forward
   * into the grid.
   */
  public static class ModernPanel extends JPanel {
    private static final Insets zeroInsets = new Insets(0, 0, 0, 0);
    private int cellSize;
    private final JLabel label;
    private final JPanel container;
    private DynamicFlowLayout layout;
    /**
     * Label size cached here and refreshed by setTitle, for getMaximumSize.
     */
    private int labelWidth = 0;
    private int labelHeight = 0;
    
    public ModernPanel(String title, int cellSize, int maxRows) {
      super(new GridBagLayout());
      
      this.cellSize = cellSize;
      this.setBorder(new EmptyBorder(0, 0, 0, 0));
      
      this.label = new JLabel(title);
      this.label.setFont(this.label.getFont().deriveFont(Font.BOLD, 9));
      this.labelWidth = this.label.getPreferredSize().width;
      this.labelHeight = this.label.getPreferredSize().height;
      // super.add skips this class's add override, which would otherwise put the label inside the
      // grid. Weight y 0 and no fill keep the label at its natural size while the grid below takes
      // the extra height.
      super.add(this.label, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, zeroInsets, 0, 0));
      // Gaps of 3 pixels are taken off each cell's right and bottom edge.
      this.layout = new DynamicFlowLayout(maxRows, cellSize, 3, 3);
      this.container = new JPanel(this.layout);
      super.add(this.container, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, zeroInsets, 0, 0));
    }
    
    public void setMaxIterations(int maxIterations) {
      // Does not clear cached orders, so the new cap applies at the next recompute.
      this.layout.setMaxIterations(maxIterations);
    }
    
    public int getMaxIterations() {
      return this.layout.getMaxIterations();
    }
    
    public void setTitle(String title) {
      // Only the cached label size is updated; no revalidate happens here.
      this.label.setText(title);
      this.labelWidth = this.label.getPreferredSize().width;
      this.labelHeight = this.label.getPreferredSize().height;
    }
    
    @Override
    public Dimension getMaximumSize() {
      // Width is the larger of grid and label, height is their sum; a 111x74 grid and a 40x12
      // label give 111x86.
      Dimension buttons = this.container.getPreferredSize();
      buttons.width = Math.max(buttons.width, this.labelWidth);
      buttons.height += this.labelHeight;
      return buttons;
    }
    
    @Override
    public void revalidate() {
      // setBorder in the constructor can call revalidate before container is assigned, hence the
      // null check. Revalidating the grid makes its layout drop the cached orders.
      if (this.container != null) this.container.revalidate();
      super.revalidate();
    }
    
    @Override
    public Component add(Component component) {
      // Null constraints make DynamicFlowLayout use the default constraints.
      this.add(component, null);
      return component;
    }
    
    @Override
    public void add(Component component, Object constraints) {
      // Components never take focus; buttons get a narrower FlatLaf margin.
      component.setFocusable(false);
      if (component instanceof AbstractButton) {
        ((AbstractButton) component).putClientProperty("FlatLaf.style", "margin: 2,4,2,4");
      }
      // Constraints may be a DynamicConstraints or a String parsed into one; other types make
      // DynamicFlowLayout throw.
      this.container.add(component, constraints);
    }
    
    public ButtonGroup addButtonGroup() {
      var group = new ButtonGroup(this.cellSize);
      // Added straight to the grid, so the focus and margin settings of add are not applied.
      this.container.add(group);
      return group;
    }
    
    public int getRows() {
      return this.layout.getRows();
    }
    
    public void setRows(int rows) {
      this.layout.setRows(rows);
    }
    
    public boolean isCollapsed() {
      return this.layout.isCollapsed();
    }
    
    public void setCollapsed(boolean collapsed) {
      this.layout.setCollapsed(collapsed);
    }
  }
  
  /**
   * Flow layout which organizes components into a certain number of rows.
   * Components can specify the minimum width which they need to expand
   * (to help the layout choose the best disposition). For each component,
   * (optional) constraints can be defined through the DynamicConstraints class.
   * The layout can also take into consideration which button are available 
   * when a panel is collapsed.
   */
  private static class DynamicFlowLayout implements LayoutManager2 {
    /**
     * Shared default: preferred spans of -1 so the size comes from the component, and a one-cell
     * minimum.
     */
    private static final DynamicConstraints defaultConstraints = new DynamicConstraints();
    
    private int cellSize, maxRows;
    private int hgap, vgap;
    private boolean collapsed;
    private int maxIterations; // Max number of permutations to try
    /**
     * Cached child orders as indexes into the container, null when stale; computing one also fills
     * preferredSize or minimumSize.
     */
    private int[] normalDisposition, collapsedDisposition;
    /**
     * These objects are returned as they are by the size methods and overwritten on each
     * recompute.
     */
    private final Dimension minimumSize, preferredSize;
    /**
     * Holds entries only for components added with non-null constraints; a later null add keeps an
     * earlier entry.
     */
    private final Map<Component, DynamicConstraints> constraints;
    
    public DynamicFlowLayout(int maxRows, int cellSize, int hgap, int vgap) {
      this.maxIterations = 1000;
      this.normalDisposition = null;
      this.collapsedDisposition = null;
      this.preferredSize = new Dimension();
      this.minimumSize = new Dimension();
      this.constraints = new HashMap<>();
      
      this.maxRows = maxRows;
      this.cellSize = cellSize;
      this.hgap = hgap;
      this.vgap = vgap;
    }
    
    public int getRows() {
      return this.maxRows;
    }
    
    public void setRows(int rows) {
      if (rows != this.maxRows) {
        this.maxRows = rows;
        this.invalidateCache();
      }
    }
    
    public boolean isCollapsed() {
      return this.collapsed;
    }
    
    public void setCollapsed(boolean collapsed) {
      // Does not clear the caches: both orders are kept and layoutContainer picks one.
      this.collapsed = collapsed;
    }
    
    public int getMaxIterations() {
      return this.maxIterations;
    }
    
    public void setMaxIterations(int maxIterations) {
      this.maxIterations = maxIterations;
    }
    
    private void invalidateCache() {
      this.normalDisposition = null;
      this.collapsedDisposition = null;
    }
    
    private int[] getNormalDisposition(Container container) {
      if (this.normalDisposition == null) {
        this.normalDisposition = this.computeBestDisposition(container, this.maxRows, false, this.preferredSize);
      }
      return this.normalDisposition;
    }
    
    private int[] getCollapsedDisposition(Container container) {
      if (this.collapsedDisposition == null) {
        // Uses the same row count as the normal order, with minimum sizes.
        this.collapsedDisposition = this.computeBestDisposition(container, this.maxRows, true, this.minimumSize);
      }
      return this.collapsedDisposition;
    }
    
    @Override
    public void addLayoutComponent(String name, Component comp) {
      this.invalidateCache();
    }
    
    @Override
    public void removeLayoutComponent(Component comp) {
      this.constraints.remove(comp);
      this.invalidateCache();
    }
    
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
      if (constraints != null) {
        if (constraints instanceof String) {
          constraints = new DynamicConstraints((String) constraints);
        } else if (!(constraints instanceof DynamicConstraints)) {
          throw new RuntimeException("Invalid constraints type");
        }
        this.constraints.put(comp, (DynamicConstraints) constraints);
      }
      this.invalidateCache();
    }
    
    @Override
    public Dimension maximumLayoutSize(Container target) {
      return null;
    }
    
    @Override
    public float getLayoutAlignmentX(Container target) {
      return 0f;
    }
    
    @Override
    public float getLayoutAlignmentY(Container target) {
      return 0f;
    }
    
    @Override
    public void invalidateLayout(Container target) {
      // Any revalidate therefore forces a new search of child orders.
      this.invalidateCache();
    }
    
    @Override
    public Dimension preferredLayoutSize(Container parent) {
      this.getNormalDisposition(parent);
      return this.preferredSize;
    }
    
    @Override
    public Dimension minimumLayoutSize(Container parent) {
      this.getCollapsedDisposition(parent);
      return this.minimumSize;
    }
    
    /**
     * If either span is negative, the component's own width is used, plus hgap for buttons so
     * trimming the gap later leaves its full width, and the height is forced to one cell.
     * Otherwise both spans are multiplied by cellSize: span 2,2 with 37-px cells gives 74x74.
     */
    private Dimension getPreferredSize(Component c) {
      DynamicConstraints con = this.constraints.getOrDefault(c, defaultConstraints);
      if (con.preferredWidth < 0 || con.preferredHeight < 0) {
        Dimension dim = c.getPreferredSize();
        if (c instanceof AbstractButton) {
          dim.width += this.hgap;
        }
        dim.height = this.cellSize;
        return dim;
      } else {
        return new Dimension(con.preferredWidth * this.cellSize,
                             con.preferredHeight * this.cellSize);
      }
    }
    
    private Dimension getMinimumSize(Component component) {
      DynamicConstraints con = this.constraints.getOrDefault(component, defaultConstraints);
      // The default 1x1 gives one cell, 37x37 at the default size.
      return new Dimension(con.minWidth * this.cellSize, con.minHeight * this.cellSize);
    }
    
    @Override
    public void layoutContainer(Container parent) {
      synchronized(parent.getTreeLock()) {
        Dimension preferred = this.preferredLayoutSize(parent);
        // The collapsed look is used when asked for, or when the container is smaller than the
        // preferred size in either direction.
        boolean collapsed = this.collapsed ||
                            parent.getWidth() < preferred.width ||
                            parent.getHeight() < preferred.height;
        
        int[] order = collapsed ? this.getCollapsedDisposition(parent) : this.getNormalDisposition(parent);
        
        // The row count comes from the actual height, not maxRows: 80 px with 37-px cells gives 2
        // rows.
        int height = parent.getHeight() / this.cellSize;
        int ncomps = parent.getComponentCount();
        
        int im = 0;
        // intervals[r] is the next free cell column in row r; rows[r] lists the components in row
        // r from left to right; canFill[r] holds the positions in rows[r] of one-row components
        // with no preferred span, which may be widened afterwards.
        int[] intervals = new int[height];
        List<Component>[] rows = new ArrayList[height];
        List<Integer>[] canFill = new List[height];
        for (int i = 0; i < height; i++) {
          rows[i] = new ArrayList<>();
          canFill[i] = new ArrayList<>();
        }
        
        for (int i = 0; i < ncomps; i++) {
          Component c = parent.getComponent(order[i]);
          if (c.isVisible()) {
            var con = this.constraints.getOrDefault(c, defaultConstraints);
            if (c instanceof AbstractButton) {
              var button = (AbstractButton) c;
              // Text is hidden when collapsed; buttons spanning several rows put their text under
              // the icon.
              button.setHideActionText(collapsed);
              if (con.preferredHeight > 1) {
                button.setHorizontalTextPosition(SwingConstants.CENTER);
                button.setVerticalTextPosition(SwingConstants.BOTTOM);
              }
            }
            Dimension dim = collapsed ? this.getMinimumSize(c) : this.getPreferredSize(c);
            int h = (int) Math.ceil(dim.getHeight() / this.cellSize);
            int hi = Math.max(1, Math.min(h, height));
            int index = 0;
            int min = Integer.MAX_VALUE;
            // Picks the first band of hi consecutive rows whose furthest end is smallest. With
            // rows ending at columns 3 and 1, a one-row component goes to row 1 at column 1, and a
            // two-row one to row 0 at column 3.
            for (int e = 0; e <= height - hi; e++) {
              int imax = 0;
              for (int j = e; j < e + hi; j++) imax = Math.max(imax, intervals[j]);
              if (imax < min) {
                min = imax;
                index = e;
              }
            }
            // Width in cells is rounded up: 50 px with 37-px cells takes 2 cells.
            int wi = (int) Math.ceil(dim.getWidth() / this.cellSize);
            Insets ins = new Insets(0, 0, 0, 0);
            if (c instanceof ButtonGroup) {
              // A group gets at least one cell per button and a 2-px inset on each side.
              wi = Math.max(wi, ((ButtonGroup) c).getComponentCount());
              ins = new Insets(2, 2, 2, 2);
            } else if (con.noShrink && !collapsed) {
              // Uses the widest width recorded for this component during the order search.
              wi = Math.max(wi, con.maxWidth);
            }
            if (c instanceof AbstractButton) {
              var button = (AbstractButton) c;
              // A one-row button also hides its text when its own preferred width does not fit its
              // cells minus the gap.
              button.setHideActionText(collapsed || (hi == 1 && button.getPreferredSize().width > wi * this.cellSize - this.hgap));
            }
            // This equals hi, since index is at most height minus hi.
            int bounds = Math.min(hi, height - index);
            c.setBounds(min * this.cellSize + ins.left, 
                        index * this.cellSize + ins.top,
                        wi * this.cellSize - this.hgap - ins.left - ins.right,
                        bounds * this.cellSize - this.vgap - ins.top - ins.bottom);
            // Every covered row ends at the same column afterwards, so a tall component evens out
            // the rows it spans.
            for (int j = index; j < index + bounds; j++) {
              intervals[j] = min + wi;
              if (!(c instanceof ButtonGroup) && bounds == 1 && con.preferredWidth < 0) 
                canFill[j].add(rows[j].size());
              rows[j].add(c);
            }
          }
        }
        
        int maxWidth = 0;
        int minWidth = Integer.MAX_VALUE;
        for (int i = 0; i < height; i++) {
          minWidth = Math.min(minWidth, intervals[i]);
          maxWidth = Math.max(maxWidth, intervals[i]);
        }
        
        // Rows ending short of the longest are padded: each step widens one fillable component by
        // a cell, in turn, and shifts everything after it in that row right by a cell. A row
        // ending at 4 with the longest at 6 and two fillable items widens each by one cell.
        if (minWidth < maxWidth) {
          for (int i = 0; i < height; i++) {
            if (intervals[i] < maxWidth && !canFill[i].isEmpty()) {
              int need = maxWidth - intervals[i];
              for (int j = 0; j < need; j++) {
                int index = canFill[i].get(j % canFill[i].size());
                Component c = rows[i].get(index);
                c.setSize(c.getWidth() + this.cellSize, c.getHeight());
                for (int e = index + 1; e < rows[i].size(); e++) {
                  Component next = rows[i].get(e);
                  next.setLocation(next.getX() + this.cellSize, next.getY());
                }
              }
            }
          }
        }
      }
    }
    
    /**
     * Tries child orders by permutation rank 0, 1, 2 and so on, runs the same row placement as
     * layoutContainer without setting bounds, and keeps the rank with the shortest longest row. It
     * also sets button text flags and noShrink widths on the way, writes the size into dim and
     * returns the order.
     */
    private int[] computeBestDisposition(Container container, int height, boolean collapsed, Dimension dim) {
      int ncomps = container.getComponentCount();
      int min = Integer.MAX_VALUE;
      int max = 0;
      int[] order = new int[ncomps];
      // An empty container returns an empty order and leaves dim as it was.
      if (ncomps == 0) return order;
      int[] factorials = factorials(ncomps);
      // n times (n-1)! is n! orders, capped by maxIterations; one row gives 0, so only the
      // identity order runs. Four children give 24 tries, eight give 40320 capped at 1000.
      int maxIter = height == 1 ? 0 : Math.min(ncomps * factorials[ncomps - 1], this.maxIterations);
      int minIndex = 0;
      // Shortest longest row found so far; minIndex is the rank that produced it.
      int beforeMax = Integer.MAX_VALUE;
      for (int iter = 0; iter <= maxIter && min != max; iter++) {
        int[] intervals = new int[height];
        
        // Once every order has been tried, or maxIterations of them, the best one found so far is
        // rebuilt so that the final pass measures it.
        if (iter == maxIter || !permutations(order, factorials, iter)) {
          permutations(order, factorials, minIndex);
        }
        
        for (int i = 0; i < ncomps; i++) {
          Component c = container.getComponent(order[i]);
          if (c.isVisible()) {
            var con = this.constraints.getOrDefault(c, defaultConstraints);
            if (c instanceof AbstractButton) {
              var button = (AbstractButton) c;
              button.setHideActionText(collapsed);
              if (con.preferredHeight > 1) {
                button.setVerticalTextPosition(SwingConstants.BOTTOM);
              }
            }
            Dimension dim1 = collapsed ? this.getMinimumSize(c) : this.getPreferredSize(c);
            int h = (int) Math.ceil(dim1.getHeight() / this.cellSize);
            int hi = Math.max(1, Math.min(h, height));
            int index = 0;
            int imin = Integer.MAX_VALUE;
            for (int e = 0; e <= height - hi; e++) {
              int imax = 0;
              for (int j = e; j < e + hi; j++) imax = Math.max(imax, intervals[j]);
              if (imax < imin) {
                imin = imax;
                index = e;
              }
            }
            int wi = (int) Math.ceil(dim1.getWidth() / this.cellSize);
            if (c instanceof ButtonGroup) {
              wi = Math.max(wi, ((ButtonGroup) c).getComponentCount());
            } else if (con.noShrink && !collapsed) {
              // The widest width ever seen is kept in the constraints object across tries and
              // later searches, so the component never narrows afterwards.
              con.maxWidth = Math.max(con.maxWidth, wi);
              wi = con.maxWidth;
            }
            for (int j = index; j < index + hi; j++) {
              intervals[j] = imin + wi;
            }
          }
        }
        
        min = Integer.MAX_VALUE;
        max = 0;
        for (int i = 0; i < height; i++) {
          min = Math.min(min, intervals[i]);
          max = Math.max(max, intervals[i]);
        }
        
        // Rows ending within one cell of each other, or any empty row, end the search with the
        // current order.
        if (max - min <= 1 || min == 0) break;
        if (max < beforeMax) {
          beforeMax = max;
          minIndex = iter;
        }
      }
      // Longest row times cellSize by row count times cellSize: 5 cells and 2 rows of 37 px give
      // 185x74.
      dim.setSize(max * this.cellSize, height * this.cellSize);
      return order;
    }
    
    /**
     * Returns 0! to (i-1)!; i must be at least 1. For 4 the result is [1, 1, 2, 6].
     */
    private static int[] factorials(int i) {
      int[] facts = new int[i];
      facts[0] = 1;
      for (int j = 1; j < i; j++) {
        facts[j] = j * facts[j - 1];
      }
      return facts;
    }
    
    /**
     * Turns a rank into an ordering of 0 to n-1: digits in factorial base first, then each digit
     * bumped past the earlier digits that are less than or equal to it. Ranks of n! or more return
     * false and leave the array as it was. For n = 3 and rank 3 the digits are 1,1,0, giving [1,
     * 2, 0].
     */
    private static boolean permutations(int[] array, int[] fact, int permutation) {
      int n = array.length;
      if (permutation >= n * fact[n - 1]) return false;
      for (int i = 0; i < n; i++) {
        array[i] = permutation / fact[n - 1 - i];
        permutation = permutation % fact[n - 1 - i];
      }
      for (int i = n - 1; i > 0; --i) {
        for (int j = i - 1; j >= 0; --j) {
          if (array[j] <= array[i]) {
            array[i]++;
          }
        }
      }
      return true;
    }
  }
  
  /**
   * Spans are in cells; a preferred span of -1 means the component's own size is used.
   */
  public static class DynamicConstraints {
    public int preferredWidth = -1;
    public int preferredHeight = -1;
    public int minWidth = 1;
    public int minHeight = 1;
    public boolean noShrink = false;
    
    /**
     * Widest cell width seen for a noShrink component during searches; layoutContainer uses it as
     * a lower bound.
     */
    private int maxWidth = 0;
    
    public DynamicConstraints() {
      this(-1, -1, 1, 1);
    }
    
    public DynamicConstraints(int preferredWidth, int preferredHeight) {
      this(preferredWidth, preferredHeight, 1, 1);
    }
    
    public DynamicConstraints(int preferredWidth, int preferredHeight, int minWidth, int minHeight) {
      this.preferredWidth = preferredWidth;
      this.preferredHeight = preferredHeight;
      this.minWidth = minWidth;
      this.minHeight = minHeight;
    }
    
    /**
     * Comma-separated: the first pair of numbers is the preferred span, the second pair the
     * minimum span, and "noshrink" anywhere sets noShrink, as in "2,2,1,1,noshrink". "noshrink" is
     * not trimmed while the numbers are. A third pair throws IllegalArgumentException, a lone
     * trailing number ArrayIndexOutOfBoundsException, and non-numbers NumberFormatException.
     */
    public DynamicConstraints(String constraints) {
      String[] strings = constraints.split(",");
      int valuePhase = 0;
      for (int i = 0; i < strings.length; i++) {
        if ("noshrink".equalsIgnoreCase(strings[i])) {
          this.noShrink = true;
        } else {
          switch (valuePhase++) {
            case 0:
              this.preferredWidth = Integer.parseInt(strings[i].trim());
              this.preferredHeight = Integer.parseInt(strings[++i].trim());
              break;
            case 1:
              this.minWidth = Integer.parseInt(strings[i].trim());
              this.minHeight = Integer.parseInt(strings[++i].trim());
              break;
            default:
              throw new IllegalArgumentException("Invalid constraints string");
          }
        }
      }
    }
  }
  
  /**
   * A bordered strip of buttons; its size is one cell per child, and DynamicFlowLayout gives it at
   * least that many cells.
   */
  public static class ButtonGroup extends JPanel {
    private int cellSize;
    
    public ButtonGroup(int cellSize) {
      super(new GridBagLayout());
      this.putClientProperty("FlatLaf.style", "border: 1,1,1,1,$Component.borderColor,1,16; background: $Button.background");
      this.setAlignmentX(0);
      this.cellSize = cellSize;
    }
    
    /**
     * Only calls typed as AbstractButton reach this overload. Buttons show no text and take no
     * focus, and RELATIVE columns with equal weights share the width evenly.
     */
    public AbstractButton add(AbstractButton button) {
      if (button instanceof JToggleButton) {
        button.putClientProperty("FlatLaf.style", "borderColor: $Button.background; disabledBorderColor: $Button.disabledBackground; focusWidth: 1");
      } else {
        button.putClientProperty("FlatLaf.style", "borderWidth: 1; borderColor: $Button.background; focusedBorderColor: $Button.focusedBorderColor; disabledBorderColor: $Button.disabledBackground; focusWidth: 1");
      }
      button.setAlignmentX(0);
      button.setFocusable(false);
      button.setHideActionText(true);
      super.add(button, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      return button;
    }
    
    @Override
    public Dimension getPreferredSize() {
      // Ignores the buttons' own sizes: 3 buttons at 37 px give 111x37.
      return new Dimension(this.getComponentCount() * this.cellSize, this.cellSize);
    }
    
    @Override
    public Dimension getMinimumSize() {
      return new Dimension(this.getComponentCount() * this.cellSize, this.cellSize);
    }
    
  }
}
