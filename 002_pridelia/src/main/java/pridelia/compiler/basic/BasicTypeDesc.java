/*
 * Interns type descriptions by lower-cased name in one static table, so each distinct name maps to
 * a single shared NamedTypeDesc.
 */
package pridelia.compiler.basic;

import java.util.Hashtable;

import pridelia.api.TypeDesc;

  abstract class BasicTypeDesc implements TypeDesc {
     protected static Hashtable m_cache = new Hashtable();

     static TypeDesc makeTypeDesc(String name) {
        // Case folding makes "Int" and "INT" yield the same object; a null name throws
        // NullPointerException here.
        String lowerCaseName = name.toLowerCase();
        TypeDesc type = (TypeDesc) m_cache.get(lowerCaseName);
        if (type != null) {
           return type;
        } else {
           type = (TypeDesc) new NamedTypeDesc(lowerCaseName);
           m_cache.put(lowerCaseName, type);
           return type;
        }
     }
  }
