package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * Interface for handling unknown XML headers.
 */
public interface MHeaderReader {

    public String getXmlDeclarationHeader();

    public String getRootElement();

    public MPropertyContainer getMarvinProperties();
}
