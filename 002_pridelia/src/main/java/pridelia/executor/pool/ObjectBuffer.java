package pridelia.executor.pool;

import java.util.ArrayList;

/**
 A general purpose object buffer.

 Implemented as an extension of the java.util.ArrayList class.
 */
public class ObjectBuffer extends ArrayList
{
}
