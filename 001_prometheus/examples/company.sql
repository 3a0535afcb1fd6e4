CREATE TABLE emp (name VARCHAR(20), dept VARCHAR(20));
INSERT INTO emp VALUES ('ann', 'sales'), ('bob', 'research'), ('cem', 'sales');
CREATE TABLE dept (dname VARCHAR(20), city VARCHAR(20));
INSERT INTO dept VALUES ('sales', 'Paris'), ('research', 'Oslo');
