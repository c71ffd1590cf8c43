/*
 * Asks the player to confirm a paid text message, sends it on a separate thread and shows the
 * outcome. setState is the only place that changes state. It picks the text for the new state,
 * naming the reward by midlet.menuIndex in the confirm and success states, swaps the soft commands
 * and repaints at once. In commandAction, OK in the confirm or failed state moves to sending and
 * starts a send thread, which ends by calling setState with success or failed. OK after success,
 * or cancel at the confirmation, sets exitReason and calls midlet.resumeGame. run also serves an
 * optional animation thread that adds trailing dots while sending.
 */
package brivevel;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsPurchaseCanvas extends Canvas implements CommandListener, Runnable {
  public static final byte STATE_SENDING = 3;
  public static final byte STATE_SUCCESS = 2;
  public static final byte STATE_FAILED = 1;
  public static final byte STATE_CONFIRM = 0;
  public static final byte RESULT_RETRY = 1;
  public static final byte RESULT_CONFIRMED = 2;
  public static final byte RESULT_CANCEL = 0;
  public static final byte RESULT_TIMEOUT = 3;
  /**
   * Current state, one of the STATE_ constants; assigned only through setState.
   */
  byte state = STATE_CONFIRM;
  /**
   * Set to 1 when the player leaves after a successful send and to 2 when cancelling the
   * confirmation, just before midlet.resumeGame is called.
   */
  public byte exitReason = 0;
  Thread sendThread;
  Font font;
  boolean ready = false;
  /**
   * Text drawn by paint; setState replaces it, and a failed send appends its error.
   */
  private String message = "";
  private String messagePrefix = "YX";
  private String messageSuffix = "";
  private String phoneNumber = "000000";
  int lineHeight;
  /**
   * Animation tick kept in 0..59; paint shows dotCounter / 10 dots, so 0 to 5, with one more every
   * 10 ticks of about 80 ms.
   */
  private int dotCounter;
  Command okCommand;
  
  DFMIDlet midlet;
  Command cancelCommand;
  
  private boolean running;
  Thread animThread;
  
  /**
   * Y of the first text line; reset to 1 on each state change and moved 10 pixels per scroll key.
   */
  private int scrollY = 1;

  public SmsPurchaseCanvas(DFMIDlet midlet, String prefix, String suffix, String phoneNumber) {
    // A small system font; lineHeight stores its height.
    font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    lineHeight = font.getHeight();
    running = true;
    this.midlet = midlet;
    this.messagePrefix = prefix;
    this.messageSuffix = suffix;
    this.phoneNumber = phoneNumber;
    setCommandListener(this);
    // Builds the confirmation text and its two commands, then repaints.
    setState(STATE_CONFIRM);
  }

  public void setState(byte newState) {
    state = newState;
    scrollY = 1;
    switch (newState) {
      case STATE_CONFIRM:
        // menuIndex 0 names one extra life and 1 names two fire-support uses; any other value
        // keeps the previous message.
        if(midlet.menuIndex == 0) {
          message = "发送短信可增加游戏中1次生命"
        	  +"(资费2元，不会产生包月)，按确认后发送换取";
        }  else if(midlet.menuIndex == 1) {
          message = "发送短信可增加游戏中2次火力支援"
        	  +"(资费2元，不会产生包月)，按确认后发送换取";
        }          
        setCommands("确认", "退出");
        break;
      case STATE_FAILED:
        message = "短信没有发送成功，扣除失败";
        setCommands("重试", "返回");
        break;
      case STATE_SUCCESS:
    	  if(midlet.menuIndex == 0) {
    		  message = "换取成功，您已增加1次生命，按确定后您可以继续玩游戏";
    	  } else if(midlet.menuIndex == 1) {
    		       message = "换取成功，您已增加2次火力支援，按确定后您可以继续玩游戏";
    	  }
        // An empty label makes setCommands skip that command, so success offers only OK.
        setCommands("确定", "");
        break;
      case STATE_SENDING:
        dotCounter = 0;
        message = "正在发送短信，进行扣费，如果当中提示是否允许发送请选择是，"
        	+" 请等候";
        // No commands while sending, so the player cannot act until the send thread finishes.
        setCommands("", "");
        break;
    }
    // serviceRepaints waits for the paint to finish, so the new text shows before setState
    // returns; the send thread calls setState too.
    repaint();
    serviceRepaints();
  }

  public void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      switch (state) {
        case STATE_CONFIRM:
        case STATE_FAILED:          
          // The sending state is set before the thread starts, so its text and empty commands show
          // first; each try, a retry from the failed state included, gets a new thread.
          setState(STATE_SENDING);
          sendThread = new Thread(this);
          sendThread.start();
          break;
        case STATE_SUCCESS:
          exitReason = 1;
          midlet.resumeGame();
          break;
        case STATE_SENDING:
          break;
      }
    } else if (c == cancelCommand) {
      switch (state) {
        case STATE_CONFIRM:       
          exitReason = 2;
          midlet.resumeGame();
          break;
        case STATE_FAILED:
          // Back from the failed state returns to the confirmation, rebuilding its text and
          // commands.
          setState(STATE_CONFIRM);
          break;
      }
    }
  }
  public static void drawOutlinedString(
          Graphics g, int col, int outlineCol,
          String text, int x, int y, int anchor
          ) {
    // The outline is four copies offset by one pixel; text at (10, 20) puts them at (11, 20), (9,
    // 20), (10, 21) and (10, 19) before the text is drawn on top.
    g.setColor(outlineCol);
    g.drawString(text, x + 1, y, anchor);
    g.drawString(text, x - 1, y, anchor);
    g.drawString(text, x, y + 1, anchor);
    g.drawString(text, x, y - 1, anchor);
    g.setColor(col);
    g.drawString(text, x, y, anchor);
  }
  public static void drawWrappedText(Graphics g, String text, int x, int y, int width,  int color, int outlineColor) {
    // Breaks after spaces, commas, question marks and exclamation marks; each line is centred on x
    // and placed one font height below the last.
    Vector strings = wrapText(text, g.getFont(), width, " ,?!");
    for (int j = 0; j < strings.size(); j++) {
        String sub = (String) strings.elementAt(j);
        drawOutlinedString(g, color, outlineColor, sub, x, y + g.getFont().getHeight() * j, Graphics.HCENTER | Graphics.TOP);
     }
    strings = null;
  }
  public static void drawWrappedTextAligned(Graphics g, String text, int x, int y, int width, int align, int color) {
    g.setColor(color);
    // Same wrapping, drawn in one colour with the caller's anchor and no outline.
    Vector strings = wrapText(text, g.getFont(), width, " ,?!");
    for (int j = 0; j < strings.size(); j++) {
        String sub = (String) strings.elementAt(j);
        
        g.drawString(sub, x, y + g.getFont().getHeight() * j, align);
     }
    strings = null;
  }
  /**
   * Splits instr into lines whose width in font fits maxLineLen, keeping newlines and preferring a
   * cut after a break character.
   */
  public static Vector wrapText(String instr, Font font, int maxLineLen, String breakChars) {    
    
    Vector strings = new Vector();
    String str = instr;
    // length of the previous line, used as the starting guess for the next one
    int prevLen = 1;
    int maxLineLenC = 0;
    try {
      while (!str.equals("")) {
        int k = str.indexOf("\n");
        // A newline is used as the cut only when the text before it, measured up to the character
        // before it, is narrower than maxLineLen; otherwise the width search runs. A newline at
        // index 0 yields an empty line.
        if (k > 0 && font.stringWidth(str.substring(0, k - 1)) >= maxLineLen) {
            k = -1;
        }
        if (k == -1) {
          // Remaining text shorter than the last line's length is taken whole without measuring.
          if (prevLen > str.length()) {
            k = str.length();
          } else {
            // From the previous length, k walks one character at a time, down if that many
            // overflow and up if they fit, until k characters fit and k + 1 do not, or k reaches
            // the end. If the last line had 10 characters and 12 fit here, k goes 10, 11, 12 and
            // stops.
            k = prevLen;
            // Find the initial direction of the loop
            int kInc = (font.stringWidth(str.substring(0, k)) > maxLineLen) ? -1 : 1;
            if (k < str.length()) {
              do {
                if (font.stringWidth(str.substring(0, k)) <= maxLineLen &&
                    font.stringWidth(str.substring(0, k + 1)) > maxLineLen) {
                  break;
                }
                k += kInc;
              } while (k != str.length());
            }
          }
           
          // if breakChars is "", then don't bother looking for breaks
          if (!breakChars.equals("") && k < str.length()) {
            // will break on the end of a word
            int n = k;
            // Moves the cut back to just after the nearest break character at or before k; if none
            // is found, the line is cut at k, mid-word.
            do {
              if (breakChars.indexOf(str.substring(n - 1, n)) != -1) {
                k = n;
                break;
              }
            } while (--n != 0);
          }
        }
        prevLen = k;
        strings.addElement(str.substring(0, k));
        if (k == str.length()) {
            str = "";
        } else {
            str = str.substring(k);
            // A newline right at the cut is dropped so the next line does not start with it.
            if (str.substring(0, 1).equals("\n")) {
                    str = str.substring(1);
            }
        }
        }
        return strings;
    } catch (Exception e) {
      System.out.println("getSubsection:" + e);
    }
    return strings;
  }
  public void keyPressed(int keyCode) {
    // Key 2 or up moves the text down by raising scrollY, and key 8 or down moves it up. There is
    // no limit, and no repaint is requested here, so the change shows on the next repaint.
    if ((keyCode == Canvas.KEY_NUM2)||(getGameAction(keyCode) == Canvas.UP)) {
      scrollY += 10;
    } else {
      if ((keyCode == Canvas.KEY_NUM8)||(getGameAction(keyCode) == Canvas.DOWN)) {
        scrollY -= 10;
      }
    }
  }

  protected void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setFont(font);
    String postfix = "";
    // Dots appear only while sending; a dotCounter of 35 gives three.
    if(state == STATE_SENDING) {
      for (int k = 0; k < (dotCounter / 10); k++) {
        postfix += '.';
      }      
    }
    // Text is centred at half the width and wrapped to the width less 4 pixels.
    drawWrappedText(g, message+postfix, getWidth() / 2, scrollY, getWidth() - 4, 0x14, 0xCCCCFF);
  }
  public void clearCommands() {
    // Both commands are removed and their fields nulled, so commandAction cannot match a command
    // from an earlier state.
    if (okCommand != null) {
      removeCommand(okCommand);
    }
    okCommand = null;
    if (cancelCommand != null) {
      removeCommand(cancelCommand);
    }
    cancelCommand = null;
  }
 public void run() {
    Thread runningThread = Thread.currentThread();
    // run serves two threads, told apart by identity: the animation thread ticks dotCounter, and
    // the send thread sends the message.
    if (runningThread == animThread) {
        while (running) {
            ++dotCounter;
            // Wrapping at 60 keeps dotCounter / 10 at 5 dots or fewer.
            dotCounter = dotCounter % 60;
            try {
                // sleep is static, so this pauses the current thread, the animation thread, for 80
                // ms.
                animThread.sleep(80L);
            } catch (InterruptedException ie) { }
            repaint();
            this.serviceRepaints();
        }
    } else if(runningThread == sendThread){
    	MessageConnection mc = null;
    	String error = ""; 
    	try {
      	    // A failed open leaves mc null and records an error; the newMessage call below then
      	    // throws NullPointerException, and its handler replaces that text.
      	    mc = (MessageConnection) Connector.open("sms://"+phoneNumber);
      	} catch (IOException ie) {      	    
      		error = "发送短信出错1"+ie.getMessage();      
      	} catch (SecurityException se) {
      		error = "发送短信出错2";
      	} catch (NullPointerException ne) {
      		error = "发送短信出错3";
        }

        try {
            TextMessage message =
                (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
            
            // The payload is the prefix, then 2 - menuIndex, then the suffix: menuIndex 0 sends
            // prefix + 2 + suffix, and menuIndex 1 sends prefix + 1 + suffix.
            message.setPayloadText(messagePrefix+(2-midlet.menuIndex)+messageSuffix);        
            
            message.setAddress("sms://"+phoneNumber);
            mc.send(message);
            mc.close();
        } catch (IOException ie) {      	    
      	    error = "发送短信出错4";
        } catch (SecurityException se) {
      	    error = "发送短信出错5";
        } catch (NullPointerException ne) {
      	    error = "发送短信出错6";
        }finally {
        	// The connection is closed here whatever happened, and an IOException from this close
        	// is ignored.
        	try{
        	    if (mc != null) {
        	        mc.close();
        	    }
        	} catch(IOException e) {
        }
        }
        // error still refers to the initial empty literal only when no handler ran, and that case
        // becomes success.
        error=error=="" ? "success":error;
          if (error.equals("success")||error.equals("ordered")) {

            setState(STATE_SUCCESS);
          } else {
            setState(STATE_FAILED);
            // The error text is appended after setState has already repainted, so it appears on
            // the next repaint.
            message = message + " " + error;
          }
    }
  }
 public void setCommands(String confirm, String cancel) {
    clearCommands();
   
    // An empty label, as setState passes, or null adds no command.
    if (confirm != null && confirm != "") {
      // OK has priority 1, and the cancel command, of BACK type, has priority 2.
      okCommand = new Command(confirm, Command.OK, 1);
      this.addCommand(okCommand);
    }
    if (cancel != null && cancel != "") {
      cancelCommand = new Command(cancel, Command.BACK, 2);
      this.addCommand(cancelCommand);
    }
  }
//	Start the animation thread.
  public void startAnimation()  {
	    // running is set before the thread starts so the loop runs; animThread lets run recognise
	    // this thread.
	    running = true;
	    animThread = new Thread(this);
	    animThread.start();
  }

//	Stop the animation
  public void stopAnimation()  {
	    // The loop checks running once per 80 ms tick. startAnimation sets it again.
	    running = false;
  }
}
