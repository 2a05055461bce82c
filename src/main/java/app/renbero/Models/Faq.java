package app.renbero.Models;

/**
 * A question and its answer. select is the row's open state on screen only.
 */
public class Faq {
    private int id;
    private String question;
    private String answer;
    private boolean select;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
