/*
 * A type known only by its name, which toString and getName both return.
 */
package pridelia.compiler.basic;

import pridelia.api.TypeDesc;

  class NamedTypeDesc implements TypeDesc {
    String m_name;

    NamedTypeDesc(String name){
	m_name = name;
    }

    public String toString() {
	return m_name;
    }

    public String getName() {
	return m_name;
    }

  }
