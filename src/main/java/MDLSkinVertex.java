/**
 * Plain holder for an onseam flag and two short values, s and t.
 */
public class MDLSkinVertex {
  boolean onseam;
  short s;
  short t;
}
