package beldetia.struc;

import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A molecule: its graph, name, properties, input format and superatom S-groups.
 */
public class Molecule extends MoleculeGraph implements Cloneable {
    private static final long serialVersionUID = 1L;

    private String name;
    private MPropertyContainer properties = new MPropertyContainer();
    private String inputFormat;
    private List<SuperatomSgroup> sgroups = new ArrayList<SuperatomSgroup>();

    /**
     * Empties the molecule (atoms, bonds, S-groups, name and properties) and sets the input format.
     */
    public void clearForImport(String format) {
        // New lists are assigned instead of clearing the old ones, so lists fetched earlier keep
        // their old content.
        atoms = new ArrayList<MolAtom>();
        bonds = new ArrayList<MolBond>();
        sgroups = new ArrayList<SuperatomSgroup>();
        name = null;
        properties = new MPropertyContainer();
        inputFormat = format;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String format) {
        inputFormat = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.set(key, value);
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public SuperatomSgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    /** Called by the S-group's constructor. */
    public void addSgroup(SuperatomSgroup sg) {
        // Only appends, with no duplicate check.
        sgroups.add(sg);
    }

    /** Adds the atom to the group (add true) or removes it. */
    public void setSgroupParent(MolAtom atom, SuperatomSgroup sg, boolean add) {
        // Only the group's atom list changes. Adding an atom that is already in the group has no
        // effect.
        if (add) {
            sg.addAtom(atom);
        } else {
            sg.removeAtom(atom);
        }
    }

    /** The molecule has no parts to simplify, so it is returned itself. */
    public Molecule getSimplifiedMolecule() {
        return this;
    }

    /** Returns a deep copy. */
    @Override
    public Molecule clone() {
        // The copy goes through serialization, so everything reachable (atoms, bonds, S-groups,
        // property values) must be Serializable. A failure is rethrown unchecked.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (Molecule) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new IllegalStateException("Cannot copy molecule", ex);
        }
    }

    /** Makes m a deep copy of this molecule. */
    public void clonecopy(Molecule m) {
        // All fields come from a fresh clone, so m shares no objects with this molecule and its
        // previous content is dropped.
        Molecule c = clone();
        m.atoms = c.atoms;
        m.bonds = c.bonds;
        m.name = c.name;
        m.properties = c.properties;
        m.inputFormat = c.inputFormat;
        m.sgroups = c.sgroups;
    }

    /**
     * Returns the molecule as text in the given format: header, record and trailer of the
     * format's export module.
     */
    public String exportToFormat(String spec) throws MolExportException {
        MolExportModule module = MFileFormatUtil.createExportModule(spec);
        if (module == null) {
            throw new MolExportException("Cannot export in \"" + spec + "\" format.");
        }
        StringBuilder sb = new StringBuilder();
        // The order is open, convert, close, which yields the header, record and trailer. A null
        // header or trailer is skipped.
        Object header = module.open(module.setEncoding(spec, null));
        if (header != null) {
            sb.append(header);
        }
        sb.append(module.convert(this));
        Object trailer = module.close();
        if (trailer != null) {
            sb.append(trailer);
        }
        return sb.toString();
    }
}
