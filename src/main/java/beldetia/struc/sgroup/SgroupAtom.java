package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

/**
 * The atom that stands for a superatom S-group, with the names shown on its left and right side
 * and the label center.
 */
public class SgroupAtom extends MolAtom {
    private static final long serialVersionUID = 1L;

    private String leftName;
    private String rightName;
    private int labelCenter;

    public SgroupAtom() {
        // Uses atomic number 0, the same as "*", so getSymbol returns "*" and any check on the
        // atomic number treats it as the any-atom.
        super(0);
    }

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public String getRightName() {
        return rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    public int getLabelCenter() {
        return labelCenter;
    }

    public void setLabelCenter(int labelCenter) {
        this.labelCenter = labelCenter;
    }
}
