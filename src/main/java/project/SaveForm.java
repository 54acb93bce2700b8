package project;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Asks for the player's details and puts the score into the local top five. The top five and the
 * last details entered are kept as one record, in the layout that BeachBall.scoreinit reads.
 */
public class SaveForm extends Form implements CommandListener{
    static String gameData;
    final BeachBall beachBall;
    int score;
    TextField name, email, country;
    Command save = new Command("Save", Command.OK, 1), back = new Command("Back", Command.BACK, 1);
    public SaveForm(int score, BeachBall ball){
        super("Save Score");
        this.beachBall = ball;
        this.score = score;
        append("Score: "+score);
        name = new TextField("Name", ball.newlyname, 32, TextField.ANY);
        email = new TextField("Email", ball.newlyemail, 64, TextField.EMAILADDR);
        country = new TextField("Country", ball.newlycountry, 32, TextField.ANY);
        append(name);
        append(email);
        append(country);
        addCommand(save);
        addCommand(back);
        setCommandListener(this);
        ball.display.setCurrent(this);
    }
    /**
     * Reads the game's one record into gameData, which stays null while nothing was saved.
     */
    static void getRecords(){
        try{
            RecordStore rs = RecordStore.openRecordStore("BeachBall", true);
            if(rs.getNumRecords()>0) gameData = new String(rs.getRecord(1));
            rs.closeRecordStore();
        }
        catch(RecordStoreException e){ e.printStackTrace(); }
    }
    /**
     * Save ranks the score and writes the record, then shows "Score Saved" (101). Back returns to
     * the pause menu (99) and saves nothing.
     */
    public void commandAction(Command c, Displayable d){
        if(c==save){
            beachBall.newlyname = name.getString();
            beachBall.newlyemail = email.getString();
            beachBall.newlycountry = country.getString();
            // The score goes in before the first lower one. Those below it move down one and the
            // fifth drops out.
            for(int i=0;i<5;i++){
                if(score>beachBall.Gscore[i]){
                    for(int j=4;j>i;j--){
                        beachBall.Gname[j] = beachBall.Gname[j-1];
                        beachBall.Gscore[j] = beachBall.Gscore[j-1];
                    }
                    beachBall.Gname[i] = beachBall.newlyname;
                    beachBall.Gscore[i] = score;
                    break;
                }
            }
            String sep = "@/*~^()!#%";
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<5;i++){
                sb.append(beachBall.Gname[i]==null ? "" : beachBall.Gname[i]).append(sep.charAt(2*i)).append(beachBall.Gscore[i]).append(sep.charAt(2*i+1));
            }
            gameData = sb.append(beachBall.newlyname).append('&').append(beachBall.newlyemail).append('$').append(beachBall.newlycountry).append('+').toString();
            try{
                RecordStore rs = RecordStore.openRecordStore("BeachBall", true);
                byte[] b = gameData.getBytes();
                if(rs.getNumRecords()>0) rs.setRecord(1, b, 0, b.length);
                else rs.addRecord(b, 0, b.length);
                rs.closeRecordStore();
            }
            catch(RecordStoreException e){ e.printStackTrace(); }
            BeachBall.screenState = 101;
        }
        else BeachBall.screenState = 99;
        beachBall.display.setCurrent(beachBall.objIntro);
    }
}
