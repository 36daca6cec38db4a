-- Stand-in schema: the directories that the search service watches.
CREATE TABLE WATCHED_DIRECTORIES (
  PATH VARCHAR(700) NOT NULL PRIMARY KEY
);
