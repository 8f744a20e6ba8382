package comm.msg;

/**
 * A field list entry has the layout of a file list entry: 8 bytes fname, string desc.
 */
public class MField extends MFile {
}
