/*
 * A form holding one phone-number field with an OK command and an optional cancel command. OK
 * passes the field's text to GameManager.submitNumber, and cancel calls cancelInput; both return
 * the display to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TextInputForm extends Form implements CommandListener
{
    private Command okCommand;
    private Command cancelCommand;
    private TextField textField;
    private GameManager owner;
    public TextInputForm(GameManager game, String title, String labelText, String defaultValue, int maxLength, boolean withCancel)
    {
        super(title);
        owner = game;
        // The PHONENUMBER constraint limits input to the characters of a phone number.
        textField = new TextField(labelText, defaultValue, maxLength, TextField.PHONENUMBER);
        append(textField);
        okCommand = new Command(Strings.strings[33], Command.OK, 0);
        addCommand(okCommand);
        if(withCancel)
        {
            // Cancel also uses type Command.OK, so commandAction tells the two apart by object
            // identity, not by type.
            cancelCommand = new Command(Strings.strings[34], Command.OK, 0);
            addCommand(cancelCommand);
        }
        setCommandListener(this);
    }

    public String getText()
    {
        return textField.getString();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
            owner.submitNumber(getText());
        // Without a cancel command, cancelCommand stays null, so this test never matches.
        if(command == cancelCommand)
            owner.cancelInput();
    }

}
