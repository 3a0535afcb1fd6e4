package iw.model;

/** A filler of a node set's conclusion. */
public interface IWConclusionFiller {
}
