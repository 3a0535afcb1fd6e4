package iw.model;

/** Question
 * NODESET
 * CONTENT
 * ANSWER_PATTERN
 *
 */
public interface IWQuestion extends IWProofElement {

	//CONTENT /////////// /////////// /////////// /////////// /////////// ///////////

	/** Returns the <code>content</code> of this <code>Question</code>. */
	String getContent();

	/** Sets the <code>content</code> of this <code>Question</code>. */
	void setContent(String content);

	/** Returns the <code>content</code> of this <code>Question</code>. */
	String toString();

	/** Returns the <code>answerPattern</code> of this <code>Question</code>.
	 *  This is an example of answer.
	 */
	String getAnswerPattern();

	/** Sets the <code>answerPattern</code> of this <code>Question</code>.
	 *  This is an example of answer.
	 */
	void setAnswerPattern(String answerPattern);
}
