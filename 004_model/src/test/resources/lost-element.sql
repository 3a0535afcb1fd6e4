INSERT INTO provenance_element VALUES('http://inferenceweb.stanford.edu/registry/PER/nobody.owl#nobody', '');
