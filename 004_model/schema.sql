-- The registry database: the tables that iw.model's SQL reads and writes (MySQL dialect).
-- Column order follows the code's INSERT ... VALUES(...) lists. Dates are kept as text.
CREATE TABLE rule (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64), EnglishDescriptionTemplate TEXT, Type INT, RuleSpec TEXT,
  Language_URI VARCHAR(255), Verification_method TEXT, Nodeset_URI VARCHAR(255),
  From_language_URI VARCHAR(255), To_language_URI VARCHAR(255), From_expression TEXT, To_expression TEXT);
CREATE TABLE ontology (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64), Type INT, Version VARCHAR(64), Language_URI VARCHAR(255));
CREATE TABLE axiom (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64), Content TEXT, Language_URI VARCHAR(255));
CREATE TABLE language (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64), EscapeCharacter VARCHAR(16));
CREATE TABLE inference_engine (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64), Version VARCHAR(64));
CREATE TABLE person (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64));
CREATE TABLE organization (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64));
CREATE TABLE team (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64));
CREATE TABLE publication (URI VARCHAR(255), Name VARCHAR(255), URL VARCHAR(255), EnglishDescription TEXT, EnglishExample TEXT, Submitter VARCHAR(255), FirstSubmissionDate VARCHAR(64), LastSubmissionDate VARCHAR(64));
CREATE TABLE inference_engine_rule (IE_URI VARCHAR(255), IR_URI VARCHAR(255));
CREATE TABLE rule_axiom (Rule_URI VARCHAR(255), Axiom_URI VARCHAR(255));
CREATE TABLE rule_node_set (NS_URI VARCHAR(255), Rule_URI VARCHAR(255), text MEDIUMTEXT);
CREATE TABLE ontology_axiom (Ontology_URI VARCHAR(255), Axiom_URI VARCHAR(255));
CREATE TABLE provenance_element (URI VARCHAR(255), URL VARCHAR(255));
CREATE TABLE provenance_element_source (Element_URI VARCHAR(255), Source_URI VARCHAR(255));
CREATE TABLE source (URI VARCHAR(255), Name VARCHAR(255));
-- every element of the registry (ExportIWBase reads it)
CREATE VIEW element AS SELECT URI FROM provenance_element;
-- ontologies (Type 2) and language axiom sets (Type 1), as the import tools read them
CREATE VIEW knowledge_source AS SELECT URI, Type AS type FROM ontology;
