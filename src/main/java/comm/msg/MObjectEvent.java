package comm.msg;

/**
 * An object event has the layout of a create reply: int handle, int error.
 */
public class MObjectEvent extends MCreateReturn {
}
