package beldetia.formats.recognizer;

import beldetia.formats.MFileFormat;
import beldetia.formats.MolFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Ordered list of recognizers.
 *
 */
public class RecognizerList {
	/** Recognizers, grouped by priority level */
	private List[] recognizers;
	/** MFileFormats, &quot;recognizers&quot; is in the same order */
	private List[] formats;
	/** Format names (pointers to name elements in the formats array or strings) */
	private List[] names;
	/**
	 * Per-level flag set by sortLevel; levels other than 0 stay false until sorted, so their
	 * recognizer slots are still null.
	 */
	private boolean[] built;

	/** Does NOT create copies */
	RecognizerList(MFileFormat[] allFormats)
		throws MolFormatException {
		MFileFormat format;
		// Levels are indexed by getPriority(null), so a format reporting a negative value would
		// fail here with an index exception.
		MFileFormat[][] groups = groupByPriority(allFormats);
		String[] formatNames;

		recognizers = new List[groups.length];
		formats = new List[groups.length];
		names = new List[groups.length];

		built = new boolean[groups.length];
		for (int i = 0; i < groups.length; i++) {
			recognizers[i] = new ArrayList(groups[i].length);
			formats[i] = new ArrayList(groups[i].length);
			names[i] = new ArrayList(groups[i].length);
			built[i] = false;
			for (int j = 0; j < groups[i].length; j++) {
				format = groups[i][j];
				formatNames = format.getNames();
				// A format with several names gets one entry per name, all sharing the same
				// MFileFormat object.
				for (int n = 0; n < formatNames.length; n++) {
					// Placeholder only; the recognizer is created when its level is sorted.
					recognizers[i].add(null);
					formats[i].add(format);
					names[i].add(formatNames[n]);
				}
			}
		}

		// Only level 0 gets live recognizers up front; higher levels are sorted on demand.
		sortLevel(0);
	}

	/** Does NOT create copies */
	private RecognizerList(int levelCount) {
		// Lists made here leave built null, so isLevelReady must not be called on a filtered copy.
		recognizers = new List[levelCount];
		formats = new List[levelCount];
		names = new List[levelCount];

		for (int i = 0; i < levelCount; i++) {
			recognizers[i] = new ArrayList();
			formats[i] = new ArrayList();
			names[i] = new ArrayList();
		}
	}

	boolean isLevelReady(int level) {
		return built[level];
	}

	public String toString() {
		int size = size();
		StringBuffer buf = new StringBuffer();
		String name;

		for (int i = 0; i < size; i++) {
			name = getNameAt(i);
			if (i > 0) {
				// Joins as "a, b or c"; a single name gets no separator and an empty list yields
				// "".
				buf.append(i == size-1 ? " or " : ", ");
			}
			buf.append(name);
		}

		return buf.toString();
	}

	/* package */ void sortLevel(int level)
		throws MolFormatException {
		int size = recognizers[level].size();
		List newRecognizers, newFormats, newNames;
		Recognizer nextRecognizer;
		MFileFormat nextFormat;
		String nextName;
		int nextPriority;
		boolean added;
		Recognizer r;
		MFileFormat cf;
		String cn;
		int cp;

		newRecognizers = new ArrayList(size);
		newFormats = new ArrayList(size);
		newNames = new ArrayList(size);

		// Insertion sort by descending priority; an entry goes before the first one with strictly
		// lower priority, so equal priorities keep input order.
		for (int i = 0; i < formats[level].size(); i++) {
			nextFormat = (MFileFormat)formats[level].get(i);
			nextName = (String)names[level].get(i);
			// Creating a recognizer may throw MolFormatException, leaving this level unchanged and
			// unbuilt.
			nextRecognizer = nextFormat.createRecognizer(nextName);
			nextPriority = nextFormat.getPriority(nextName);

			added = false;
			for (int j = 0; !added && j < newRecognizers.size(); j++) {
				cn = (String)newNames.get(j);
				cf = (MFileFormat)newFormats.get(j);
				r = (Recognizer)newRecognizers.get(j);
				cp = cf.getPriority(cn);

				// Higher getPriority(name) sorts earlier, e.g. priorities 3, 7, 5 end up ordered
				// 7, 5, 3.
				if (nextPriority > cp) {
					newRecognizers.add(j, nextRecognizer);
					newFormats.add(j, nextFormat);
					newNames.add(j, nextName);
					added = true;
				}
			}

			if (!added) {
				newRecognizers.add(nextRecognizer);
				newFormats.add(nextFormat);
				newNames.add(nextName);
			}
		}

		// All three lists are replaced together so index j still refers to the same entry in each.
		recognizers[level] = newRecognizers;
		formats[level] = newFormats;
		names[level] = newNames;

		built[level] = true;
	}

	public int size() {
		int size = 0;
		for (int i = 0; i < recognizers.length; i++) {
			size += recognizers[i].size();
		}
		return size;
	}

	public int getLevelCount() {
		return recognizers.length;
	}

	public int size(int level) {
		return recognizers[level].size();
	}

	public Recognizer getRecognizer(int level, int posOnLevel) {
		return (Recognizer)recognizers[level].get(posOnLevel);
	}

	/* package */ MFileFormat getFormat(int level, int posOnLevel) {
		return (MFileFormat)formats[level].get(posOnLevel);
	}

	/* package */ String getNameAt(int posInList) {
		int rest;
		int size;

		rest = posInList;
		for (int i = 0; i < names.length; i++) {
			size = names[i].size();
			if (rest < size)
				return (String)names[i].get(size-rest-1);
			rest -= size;
		}

		// Reached when posInList is past the total size; a negative position returns from the
		// first non-empty level.
		throw new ArrayIndexOutOfBoundsException(
				"Array index out of bounds " + posInList +
				" >= " + size());
	}

	/* package */	String getName(int level, int posOnLevel) {
		return (String)names[level].get(posOnLevel);
	}

	/** @return {level, posOnLevel}, null if name is not found */
	public int[] indicesOf(String name) {
		for (int i = 0; i < getLevelCount(); i++) {
			for (int j = 0; j < size(i); j++) {
				if (getName(i, j).equals(name)) {
					return new int[] {i, j};
				}
			}
		}

		return null;
	}

	/**
	 * Removes the <code>MFileFormat</code> and its associated
	 * <code>Recognizer</code> instances from the recognizers if the
	 * <code>MFileFormat</code> has a format recognized by the given <code>name</code>.
	 */
	public void remove(String name) {
		int[] indices = indicesOf(name);

		if (indices != null) {
			removeAt(indices[0], indices[1]);
		}
	}

	/**
	 * Removes the <code>MFileFormat</code> and its associated
	 * <code>Recognizer</code> instances from the recognizers if the
	 * <code>MFileFormat</code> DOESN'T have a format recognized by the given <code>name</code>.
	 */
	public void removeAllExcept(String names) {
		// Names are separated by whitespace; an empty or blank string clears every level.
		StringTokenizer st = new StringTokenizer(names);
		int tokens = st.countTokens();
		List[] newRecognizers = new List[getLevelCount()];
		List[] newFormats = new List[getLevelCount()];
		List[] newNames = new List[getLevelCount()];
		String token;
		Recognizer nri;
		MFileFormat nfi;
		String nni;

		for (int i = 0; i < getLevelCount(); i++) {
			newRecognizers[i] = new ArrayList();
			newFormats[i] = new ArrayList();
			newNames[i] = new ArrayList();
		}

		for (int tc = 0; tc < tokens; tc++) {
			token = st.nextToken();
			for (int i = 0; i < getLevelCount(); i++) {
				for (int j = 0; j < size(i); j++) {
					nri = getRecognizer(i, j);
					nfi = getFormat(i, j);
					nni = getName(i, j);

					// A name already kept on this level is skipped, so repeated tokens are not
					// added twice.
					if (newNames[i].contains(nni)) {
						continue;
					}

					if (nni.equals(token)) {
						newRecognizers[i].add(nri);
						newFormats[i].add(nfi);
						newNames[i].add(nni);
					}
				}
			}
		}

		//Assign new values
		for (int i = 0; i < getLevelCount(); i++) {
			recognizers[i].clear();
			formats[i].clear();
			this.names[i].clear();
			for (int j = 0; j < newRecognizers[i].size(); j++) {
				recognizers[i].add(newRecognizers[i].get(j));
				formats[i].add(newFormats[i].get(j));
				this.names[i].add(newNames[i].get(j));
			}
		}
	}

	/**
	 * Removes the <code>MFileFormat</code> where the export is not allowed
	 * on <code>nExportFlag</code> and the import is not allowed on
	 * <code>nImportFlag</code> value.
	 */
	public void removeAllExcept(long nExportFlag, long nImportFlag) {
		for (int i = 0; i < getLevelCount(); i++) {
			// Walks backwards so removing index j does not shift entries not yet checked.
			for (int j = size(i) - 1; j >= 0; j--) {
				if (!getFormat(i, j).matches(null, nExportFlag, nImportFlag)) {
					removeAt(i, j);
				}
			}
		}
	}

	/**
	 * Removes the <code>MFileFormat</code> and its associated
	 * <code>Recognizer</code> instances from the recognizers defined
	 * by level and position on the given level.
	 */
	private void removeAt(int level, int posOnLevel) {
		// The three parallel lists must shrink together to stay aligned.
		recognizers[level].remove(posOnLevel);
		formats[level].remove(posOnLevel);
		names[level].remove(posOnLevel);
	}

	RecognizerList filterByExtension(String fileName) {
		RecognizerList newList = new RecognizerList(getLevelCount());
		Recognizer nri;
		MFileFormat nfi;
		String nni;

		for (int i = 0; i < getLevelCount(); i++) {
			for (int j = 0; j < size(i); j++) {
				nri = getRecognizer(i, j);
				nfi = getFormat(i, j);
				nni = getName(i, j);

				String[] extensions = nfi.getExtensions();
				boolean matching = true;

				// A format with no extensions matches any file name.
				if (extensions.length != 0) {
					matching = false;

					for (int k = 0; k < extensions.length; k++) {
						// Case-sensitive suffix match on "." plus the extension.
						if (fileName.endsWith("." + extensions[k])) {
							matching = true;
						}
					}
				}

				if (matching) {
					newList.recognizers[i].add(nri);
					newList.formats[i].add(nfi);
					newList.names[i].add(nni);
				}
			}
		}

		return newList;
	}

	/** Filter out all but the ones with the highest priorities. */
	RecognizerList filterByTopPriority() {
		MFileFormat nfi;
		Recognizer nri;
		String nni;
		// Stays MAX_VALUE when every recognizer is null, and then the result holds no entries.
		int priority = Integer.MAX_VALUE;

		//Determine the top priority
		for (int i = 0; i < getLevelCount(); i++) {
			for (int j = 0; j < size(i); j++) {
				nri = getRecognizer(i, j);
				// Entries of levels not yet sorted have null recognizers and are skipped.
				if (nri != null) {
					nfi = getFormat(i, j);
					nni = getName(i, j);
					int p = nfi.getPriority(nni);
					// Here the smallest priority value counts as top, unlike sortLevel which puts
					// larger values first.
					if (p < priority) {
						priority = p;
					}
				}
			}
		}

		//Validate every recognizer with the top priority
		RecognizerList newList = new RecognizerList(getLevelCount());
		for (int i = 0; i < getLevelCount(); i++) {
			for (int j = 0; j < size(i); j++) {
				nri = getRecognizer(i, j);
				if (nri != null) {
					nfi = getFormat(i, j);
					nni = getName(i, j);
					if (nfi.getPriority(nni) == priority) {
						newList.recognizers[i].add(nri);
						newList.formats[i].add(nfi);
						newList.names[i].add(nni);
					}
				}
			}
		}

		return newList;
	}

	/** Groups formats by the return value of getPriority (null, that is). */
	private MFileFormat[][] groupByPriority(MFileFormat[] allFormats) {
		int levelCount = levelCount(allFormats);
		int[] levelSizes = countByPriority(allFormats, levelCount);
		MFileFormat[][] groups = new MFileFormat[levelCount][];
		MFileFormat f;
		int count;

		for (int i = 0; i < levelCount; i++) {
			groups[i] = new MFileFormat[levelSizes[i]];
			if (levelSizes[i] != 0) {
				count = 0;
				for (int j = 0; j < allFormats.length; j++) {
					f = allFormats[j];
					if (f.getPriority(null) == i) {
						groups[i][count++] = f;
					}
				}
			}
		}

		return groups;
	}

	/** Returns number of formats on each level */
	private static int[] countByPriority(MFileFormat[] allFormats,
		int levelCount) {
		int[] count = new int[levelCount];
		int level;

		for (int i = 0; i < allFormats.length; i++) {
			level = allFormats[i].getPriority(null);
			count[level]++;
		}

		return count;
	}

	/** Goes through getPriority(null) and returns the highest value + 1 */
	private static int levelCount(MFileFormat[] allFormats) {
		// With no formats this returns 0 levels.
		int levelCount = -1;
		int level;
		MFileFormat f;

		for (int i = 0; i < allFormats.length; i++) {
			f = allFormats[i];
			level = f.getPriority(null);
			if (level > levelCount) {
				levelCount = level;
			}
		}

		return levelCount+1;
	}
}
