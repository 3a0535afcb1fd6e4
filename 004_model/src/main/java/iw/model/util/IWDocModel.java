/*
 * Reads an OWL document with Jena and caches the classes and properties whose namespace is exactly
 * the document's namespace: their local names, the names of their direct superclasses and the
 * names of their own properties. The constructor does all of the reading and indexing once.
 * Afterwards the query methods only consult the cached sets and maps, except listPropertyNames
 * with allLevel, which asks the Jena class again. Lookups take plain local names rather than full
 * URIs. Read or indexing failures are printed and leave the caches empty or partly filled instead
 * of throwing.
 */
package iw.model.util;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IWDocModel {

    /**
     * Jena ontology model that holds the parsed document; getModel hands it to callers.
     */
    OntModel model = null;

    /**
     * Namespace that filters every class and property. It is the document URI cut just after '#',
     * so it ends with '#' whenever the URI contains one.
     */
    String defaultNS = "";

    /**
     * Local names of the indexed classes; hasClass and getSuperClasseNames test membership here.
     */
    Set ontClassNames = new HashSet();

    /**
     * The OntClass objects behind ontClassNames, searched by local name in getOntClass.
     */
    Set ontClasses = new HashSet();

    /**
     * Maps a class local name to the Set of local names of its direct superclasses in defaultNS.
     */
    Map ontClassSuperClassNames = new HashMap();

    Map ontClassSuperClasses = new HashMap();

    /**
     * Maps a class local name to the Set of property names found on it but not on any of its
     * direct superclasses.
     */
    Map ontClassPropertyNames = new HashMap();

    /**
     * Maps a property local name to its OntProperty, for getProperty.
     */
    Map ontProperties = new HashMap();

    public IWDocModel(String docURI) {
        // Spaces are percent-encoded before the cut, so "a b.owl#X" becomes "a%20b.owl#X" and then
        // "a%20b.owl#".
        String uri = docURI.replaceAll(" ", "%20");
        int pos = uri.indexOf('#');
        // Keeping the '#' lets the string match Jena's getNameSpace() for the document's own
        // resources, because that namespace includes the trailing '#'.
        if (pos > -1)
            uri = uri.substring(0, pos + 1);
        else
            System.out.println("IWDocModel: URI " + docURI
                               + " does not contain # sign. ");

        this.model = ModelFactory.createOntologyModel();

        try {
            // If the read fails, the model stays empty and the loops below index nothing, but
            // defaultNS is still set.
            this.model.read(uri);
        } catch (JenaException e) {
            System.out
                    .println("IWDocModel.constructor: reading spec model error. "
                             + e.getMessage());
        } catch (Exception e) {
            System.out.println("IWDocModel: Could not read  document at "
                               + uri);
        }
        this.defaultNS = uri;

        OntClass c = null;
        OntProperty prop = null;
        int nOntClass = 0;
        OntClass superClass = null;

        if (model != null) {
           try {
            // getting all iw classes; namespaces are compared as strings, as below
            for (ExtendedIterator j = model.listClasses(); j.hasNext();) {
                c = (OntClass) j.next();
                // Classes with a null namespace or local name, such as anonymous restrictions, are
                // skipped, as are classes whose namespace differs from defaultNS.
                if(c.getNameSpace() != null && c.getLocalName() != null && c.getNameSpace().equals(defaultNS)) {
                    nOntClass++;
                    String className = c.getLocalName();
                    this.ontClasses.add(c);
                    this.ontClassNames.add(className);

                    // get super class names
                    ExtendedIterator iter = c.listSuperClasses(true);
                    // Per-class accumulators. superClassPropNames gathers the property names of
                    // the direct superclasses so they can be subtracted from this class's own
                    // properties below.
                    Set superClassNames = new HashSet();
                    Set superClasses = new HashSet();
                    Set superClassPropNames = new HashSet();
                    while (iter.hasNext()) {
                        superClass = (OntClass) iter.next();
                        // Only named superclasses in defaultNS are kept.
                        if (superClass.getNameSpace() != null
                                && superClass.getLocalName() != null
                                && superClass.getNameSpace().equals(defaultNS)) {
                            superClasses.add(superClass);
                            superClassNames.add(superClass.getLocalName());
                            //getting super class props
                            ExtendedIterator iterator = superClass.listDeclaredProperties(true);                            
                            while (iterator.hasNext()) {
                                OntProperty o = (OntProperty) iterator.next();
                                if (o.getNameSpace().equals(defaultNS)) {
                                    superClassPropNames.add(o.getLocalName());
                                }
                            }
                        }
                    }
                    // Stored even when empty, so every indexed class has an entry both here and in
                    // ontClassPropertyNames.
                    this.ontClassSuperClassNames.put(className, superClassNames);

                    // getting the prop names
                    ExtendedIterator iterator = c.listDeclaredProperties(true);
                    Set propNames = new HashSet();
                    while (iterator.hasNext()) {
                        OntProperty o = (OntProperty) iterator.next();

                        String propName = o.getLocalName();                         
                        if (o.getNameSpace().equals(defaultNS)) {                            
                            // Inherited names are dropped: if the direct superclasses yield {p, q}
                            // and the class yields {p, r}, the stored set is {r}.
                            if (!superClassPropNames.contains(propName)) {                                
                                propNames.add(propName);
                            }
                        }
                    }
                    this.ontClassPropertyNames.put(className, propNames);
                   
                }
            }            
            
           
            // getting all properties -- this include datatype properties
            for (ExtendedIterator k = model.listOntProperties(); k.hasNext();) {
                prop = (OntProperty) k.next();
                String propName = prop.getLocalName();
                if (prop.getNameSpace().equals(defaultNS)) {
                    // Null or empty local names are skipped, and a later property with the same
                    // local name replaces an earlier one in the map.
                    if(propName != null && !propName.equals("")) {                     
                        this.ontProperties.put(propName, prop);
                    }
                }                      
            }
           } catch (Exception e) {
            // Any runtime failure ends indexing here, and the classes and properties already added
            // stay in the caches.
            System.out.println("IWDocModel: error processing class ");
                }
            } else
                System.out.println("IWDocModel.constructor: model null");
    }

    /**
     * Looks up the namespace bound to a prefix in the model's prefix map and returns null when the
     * prefix is unbound. Every prefix mapping is printed to standard output first.
     */
    public String getNameSpace(String prefix) {
        String ns = null;
        if (this.model != null) {
            Map mp = this.model.getNsPrefixMap();
            Set keys = mp.keySet(); 
            for (Iterator i = keys.iterator(); i.hasNext();) {
                String key = (String) i.next();
                System.out.println("prefix=" + key + ", namespace="
                                   + mp.get(key));
            }
            if (mp.get(prefix) != null)
                ns = (String) mp.get(prefix);
        }
        return ns;
    }

    /**
     * Exact, case-sensitive membership test on the cached local names.
     */
    public boolean hasClass(String className) {
        boolean found = false;
        if (this.ontClassNames != null)
            found = this.ontClassNames.contains(className);
        return found;
    }

    /**
     * Copies the names into a new list, so callers may change it. The order follows HashSet
     * iteration, and an empty set gives an empty list.
     */
    public List listClasseNames() {
        List classnames = new ArrayList();
        if (this.ontClassNames != null && !this.ontClassNames.isEmpty()) {
            for (Iterator i = this.ontClassNames.iterator(); i.hasNext();) {
                classnames.add((String) i.next());
            }
        }
        return classnames;
    }

    /**
     * Delegates to listPropertyNames, so allLevel picks between the Jena query and the cached set
     * described there.
     */
    public boolean hasProperty(String className, String propName,
                               boolean allLevel) {
        boolean found = false;
        List props = listPropertyNames(className, allLevel);
        if (props.contains(propName))
            found = true;
        return found;
    }

    /**
     * With allLevel false, returns the cached own property names, which exclude the names found on
     * direct superclasses. With allLevel true, asks the Jena class again and returns every
     * property name in defaultNS that it reports, without removing the superclass ones. An unknown
     * class gives an empty list in both modes.
     */
    public List listPropertyNames(String className, boolean allLevel) {
        ArrayList propnames = new ArrayList();
        if (allLevel) {
            // get class props
            if (this.ontClassPropertyNames.containsKey(className)) {
                // The containsKey test above means the name was indexed, so getOntClass finds a
                // class here.
                OntClass c = getOntClass(className);                
                ExtendedIterator iter = c.listDeclaredProperties(true);
                while (iter.hasNext()) {
                    OntProperty prop = (OntProperty) iter.next();                                              
                        if(prop.getNameSpace().equals(this.defaultNS)) {                                                  
                            propnames.add(prop.getLocalName());
                        }                    
                }
            }
        } else {
            if (this.ontClassPropertyNames.containsKey(className)) {
                Set props = (Set) this.ontClassPropertyNames.get(className);
                for (Iterator i = props.iterator(); i.hasNext();) {
                    propnames.add((String) i.next());
                }
            }
        }
        return propnames;
    }

    /**
     * Depth-first walk that appends the class itself and then, recursively, each direct superclass
     * in defaultNS; a name that was not indexed ends that branch. For C with superclass B and B
     * with superclass A, the list becomes [C, B, A]. A class reached through two subclasses is
     * appended once per path.
     */
    private void getSuperClasseNames(ArrayList list, String className) {
        if (hasClass(className)) {
            list.add(className);
            if (this.ontClassSuperClassNames.containsKey(className)) {
                Set names = (Set) this.ontClassSuperClassNames.get(className);
                for (Iterator i = names.iterator(); i.hasNext();) {
                    getSuperClasseNames(list, (String) i.next());
                }
            }
        }
    }

    /**
     * The result starts with className itself when it is indexed and is empty otherwise.
     */
    public List listSuperClassNames(String className) {
        ArrayList superClassNames = new ArrayList();
        getSuperClasseNames(superClassNames, className);
        return superClassNames;
    }

    /**
     * Linear scan over the cached classes that returns the first local-name match, or null when
     * none matches.
     */
    public OntClass getOntClass(String className) {
        OntClass c = null;
        for (Iterator i = this.ontClasses.iterator(); i.hasNext();) {
            OntClass aClass = (OntClass) i.next();
            if (aClass.getLocalName().equals(className)) {
                c = aClass;
                break;
            }
        }

        return c;
    }

    /**
     * Whitespace around the name is trimmed before the lookup, so " p " finds "p". Returns null
     * when no property with that local name was indexed.
     */
    public OntProperty getProperty(String propName) {
        List props = new ArrayList();
        OntProperty prop = null;
        if (this.ontProperties.keySet().contains(propName.trim()))
            prop = (OntProperty) this.ontProperties.get(propName.trim());
        return prop;
    }

    public OntModel getModel() {
        return this.model;
    }
}
