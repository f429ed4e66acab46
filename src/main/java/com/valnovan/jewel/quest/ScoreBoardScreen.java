/*
 * Shows the top five scores for classic or time attack games and lets a qualifying player add a
 * name. The constructor loads both lists from XML files in external storage and loads the font and
 * images. When the new score earns a place, it opens a name prompt whose answer arrives later in
 * input; otherwise it sets the input and control state to 1 at once. input inserts the name in
 * rank order, keeps five rows and rewrites the current mode's file. draw renders only the current
 * mode's list, once the constructor has set ready.
 */
package com.valnovan.jewel.quest;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * A class which displays an interactive score board. 
 * 
 */
public final class ScoreBoardScreen implements Input.TextInputListener {
   /** Enumeration representing how scores are shown. */
   static public enum ScoreMode { 
      /** Displays scores for classic games. */
      ShowScoresClassic,
      /** Displays scores for time attack games. */
      ShowScoresTimeAttack 
   }; 
   /** Shows scores in the state as described by <code>ScoreMode</code>. */
   static public ScoreMode mode;
   
   /**
    * Constructor.
    * @param game The <code>Game</code> instance this instance belongs to.
    * @param pScore The score achieved by the player.
    * @param pMode How scores should be displayed.
    */
   public ScoreBoardScreen(Game game, int pScore, ScoreMode pMode)
   {
      // mode is static, so this value is shared by every instance and read later by draw,
      // saveScores and input.
      mode = pMode;
      this.game = game;
      score = pScore;
      translator = GameAssets.getInstance();
      // Both lists hold name and points as strings, in file order; they must exist before
      // loadScores fills them.
      classicScores = new ArrayList<Pair<String, String> >();
      timeAttackScores = new ArrayList<Pair<String, String> >();
      loadScores();      
      
      
      AssetManager am = this.game.getAssetManager();

      BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
      param.flip = true;
      // The font is loaded vertically flipped, and finishLoading blocks until it is ready so get
      // can return it.
      am.load("data/phrastic.fnt", BitmapFont.class, param);
      am.finishLoading();      
      font = am.get("data/phrastic.fnt", BitmapFont.class);
      System.out.println("Here!");
      
      // Unlike the font, these textures are not queued here: get needs them already loaded in this
      // manager, or it throws.
      scoreBoardRegion = new TextureRegion(
            am.get("data/score-board.png", Texture.class));
      
      classicButtonRegion = new TextureRegion(
            am.get("data/classic-btn.png", Texture.class));
      
      timeAttackButtonRegion = new TextureRegion(
            am.get("data/time-attack.png", Texture.class));
      
      classicTabRegion = new TextureRegion(
            am.get("data/classic-btn-tab.png", Texture.class));

      timeAttackTabRegion = new TextureRegion(
            am.get("data/time-attack-tab.png", Texture.class));
      
      backgroundRegion = new TextureRegion(
            am.get("data/cover-page-bg.png", Texture.class));
      System.out.println("Here!");

      
      // Each region is flipped vertically like the font, so images and text share one orientation.
      scoreBoardRegion.flip(false, true);
      classicButtonRegion.flip(false, true);
      timeAttackButtonRegion.flip(false, true);
      classicTabRegion.flip(false, true);
      timeAttackTabRegion.flip(false, true);
      backgroundRegion.flip(false, true);
      
      // Only the y of listOrigin is used by draw: row k sits at y = 280 + 60k, so the fifth row is
      // at 520.
      listOrigin = new Vector2(710, 280);
      rowHeight = 60;
      
      final int classicScoresSize = classicScores.size();
      final int timeAttackScoresSize = timeAttackScores.size();
      // With fewer than five saved entries there is a free slot, so any score above 1 qualifies
      // without comparison.
      boolean classicTopScoreReached = classicScoresSize < 5;
      boolean timeAttackTopScoreReached = timeAttackScoresSize < 5;
      
      if (ScoreBoardScreen.mode == ScoreMode.ShowScoresClassic) {
         if (score > 1) {
            // Against a full list the score qualifies if it beats any saved entry; e.g. against
            // 900, 700, 500, 300, 100 a score of 250 qualifies and 50 does not. Each points string
            // must parse as an int.
            for (int k = 0; k < classicScoresSize; ++k) {
               if (!classicTopScoreReached)
                  classicTopScoreReached = score > Integer.parseInt(classicScores.get(k).getSecond());    
            }
         }
         
         // A score of 1 or less never asks for a name
         if (score > 1 && classicTopScoreReached) {
            // The prompt does not block: the typed name is delivered later to input, or canceled
            // is called.
            Gdx.input.getTextInput(this, translator.translate("You're top 5! Enter your name"), "", "");
         }
         else {
            // No prompt is shown, so ScoreBoardInput and ScoreBoardControls state are both set to
            // 1 right away.
            ScoreBoardInput.state = 1;
            ScoreBoardControls.state = 1;
         }
         // ready is set whether or not a prompt is open, so draw shows the current list while the
         // name is pending; a mode matching neither branch leaves ready false.
         ready = true;
      }
      else if (ScoreBoardScreen.mode == ScoreMode.ShowScoresTimeAttack) {
         // Same test as the classic branch, made against the time attack list.
         if (score > 1) {
            for (int k = 0; k < timeAttackScoresSize; ++k) {
               if (!timeAttackTopScoreReached)
                  timeAttackTopScoreReached = score > Integer.parseInt(timeAttackScores.get(k).getSecond());    
            }
         }            
         
         if (score > 1 && timeAttackTopScoreReached) {
            Gdx.input.getTextInput(this, translator.translate("You have reached a top 5 score! Enter your name"), "", "");
         }
         else {
            ScoreBoardInput.state = 1;
            ScoreBoardControls.state = 1;
         }
         ready = true;
      }
   }

   /** Draw the scores. */
   public final void draw()
   {
      final SpriteBatch batch = game.getSpriteBatch();
      
      // Nothing is drawn until the constructor has set ready.
      if (!ready) return;
      
      final int classicScoresSize = classicScores.size();
      final int timeAttackScoresSize = timeAttackScores.size();
      
      
      // Draw order sets the layering: background, board, the mode's tab, both buttons over it,
      // then the rows of text.
      batch.draw(backgroundRegion, 0, 0);
      batch.draw(scoreBoardRegion, 34, 168);
      
      if (mode == ScoreMode.ShowScoresClassic) {
         batch.draw(classicTabRegion, 70, 210);
      }
      else if (mode == ScoreMode.ShowScoresTimeAttack) {
         batch.draw(timeAttackTabRegion, 70, 210);
      }
      batch.draw(classicButtonRegion, 100, 221);
      batch.draw(timeAttackButtonRegion, 280, 221);
      
      
      if (mode == ScoreMode.ShowScoresClassic) {
         for (int k = 0; k < classicScoresSize; ++k) {
            // Each row draws the name at x 110, the separator at 250 and the points at 330, in
            // black, at y = listOrigin.y + rowHeight * k.
            font.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            font.draw(batch, classicScores.get(k).getFirst(),
                  110, (int)(listOrigin.y) + rowHeight*k);
            font.draw(batch, separator, 250, (int)(listOrigin.y) + rowHeight*k);
            font.draw(batch, classicScores.get(k).getSecond(), 
                  330, (int)(listOrigin.y) + rowHeight*k);
         }
      }
      else if (mode == ScoreMode.ShowScoresTimeAttack) {
         for (int k = 0; k < timeAttackScoresSize; ++k) {
            font.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            font.draw(batch, timeAttackScores.get(k).getFirst(),
                  110, (int)(listOrigin.y) + rowHeight*k);
            font.draw(batch, separator, 250, (int)(listOrigin.y) + rowHeight*k);
            font.draw(batch, timeAttackScores.get(k).getSecond(), 
                  330, (int)(listOrigin.y) + rowHeight*k);
         }         
      }
   }
   
   /** Load scores from persistent storage. */
   private void loadScores()
   {
      XmlReader classicReader = new XmlReader();
      XmlReader timeAttackReader = new XmlReader();
      
      try {
         // A missing file is not an error: the list stays empty, which lets any score above 1
         // qualify.
         if (Gdx.files.external("data/scoresforjewelquest.xml").exists()) { 
            XmlReader.Element root = classicReader.parse(Gdx.files.external("data/scoresforjewelquest.xml"));
            
            // score elements are collected at any depth under the root, in document order, which
            // saveScores writes highest first.
            Array<XmlReader.Element> scores = root.getChildrenByNameRecursively("score");
            
            for (int k = 0; k < scores.size; ++k) {
               XmlReader.Element entry = scores.get(k);
               // getAttribute throws if name or points is absent; the catch below then keeps the
               // entries already added and drops the rest.
               classicScores.add(new Pair<String, String>(entry.getAttribute("name"), entry.getAttribute("points")));
            } 
         }            
      } 
      catch (Exception ex) { ex.printStackTrace(); } 
      
      // Each file has its own try, so a bad classic file does not stop the time attack list
      // loading.
      try {
         if (Gdx.files.external("data/scores1forjewelquest.xml").exists()) { 
            XmlReader.Element root = timeAttackReader.parse(Gdx.files.external("data/scores1forjewelquest.xml"));
            
            Array<XmlReader.Element> scores = root.getChildrenByNameRecursively("score");
            
            for (int k = 0; k < scores.size; ++k) {
               XmlReader.Element entry = scores.get(k);
               timeAttackScores.add(new Pair<String, String>(entry.getAttribute("name"), entry.getAttribute("points")));
            } 
         }                        
      }
      catch (Exception ex) { ex.printStackTrace(); }      
   }
   
   /** Save the scores. */
   private void saveScores()
   {
      // Only the current mode's list is written, and it replaces the whole file. An error is
      // logged and leaves the earlier file as it was.
      if (mode == ScoreMode.ShowScoresClassic) {
         try {
            final StringWriter writer = new StringWriter();
            final XmlWriter xml = new XmlWriter(writer);
            XmlWriter element = xml.element("scores");
            
            final int classicScoresSize = classicScores.size();
            
            for (int k = 0; k < classicScoresSize; ++k) {
               // Each entry becomes a score element with name and points attributes; pop closes it
               // and returns the parent for the next entry.
               element = element.element("score").attribute("name", classicScores.get(k).getFirst()).attribute("points", classicScores.get(k).getSecond()).pop();
            }
            
            // Closes the root scores element so the writer holds complete XML before it is written
            // out.
            element.pop();
   
            Gdx.files.external("data/scoresforjewelquest.xml").writeString(writer.toString(), false);
            System.out.println(writer.toString());
         } catch (Exception e) {
            Gdx.app.error("ScoreBoard", "Classic scores not saved", e);
         }         
      }
      else if (mode == ScoreMode.ShowScoresTimeAttack) {
         try {
            final StringWriter writer = new StringWriter();
            final XmlWriter xml = new XmlWriter(writer);
            XmlWriter element = xml.element("scores");
            
            final int timeAttackScoresSize = timeAttackScores.size();
            
            for (int k = 0; k < timeAttackScoresSize; ++k) {
               element = element.element("score").attribute("name", timeAttackScores.get(k).getFirst()).attribute("points", timeAttackScores.get(k).getSecond()).pop();
            }
            
            element.pop();
   
            Gdx.files.external("data/scores1forjewelquest.xml").writeString(writer.toString(), false);
            System.out.println(writer.toString());            
         } catch (Exception e) {
            Gdx.app.error("ScoreBoard", "Time attack scores not saved", e);
         }         
      }
   }
   
   /**
    * Cancelling leaves both lists and files untouched and sets no state.
    */
   @Override
   public final void canceled()
   {
   }

   @Override
   public final void input(String name)
   {
      // An empty name changes nothing; otherwise the name, cut to its first 15 characters, is
      // stored with the score written as a string.
      boolean nameInserted = false;
     
      String truncName = "";
      
      if (mode == ScoreMode.ShowScoresClassic) {
         if (!name.equals("")) {
            final int size = classicScores.size();
            // The new entry goes just before the first saved score strictly lower than it, so a
            // tie ranks below the earlier holder. E.g. 900, 700, 500 with score 600 gives 900,
            // 700, 600, 500.
            for (int k = 0; k < size; ++k) {
               final int val = Integer.parseInt(classicScores.get(k).getSecond());
               if (val < score) {
                  nameInserted = true;
                  truncName = name;
                  if (truncName.length() > 15)
                     truncName = name.substring(0, 15);
                  classicScores.add(k, new Pair<String, String>(truncName, "" + score));
                  break;
               }
            }
            
            // No lower score was found, so the entry goes at the end; this also covers an empty
            // list.
            if (!nameInserted) {
               truncName = name;
               if (truncName.length() > 15)
                  truncName = name.substring(0, 15);
               classicScores.add(new Pair<String, String>(truncName, "" + score));
            }
            
            final int newSize = classicScores.size();
            // One entry is added per call, so removing the last row, the lowest score, brings a
            // full list back to five.
            if (newSize > 5) {
               classicScores.remove(newSize-1);
            }
            
            // The file is rewritten only after the list has been updated and trimmed.
            saveScores();
         }
      }
      else if (mode == ScoreMode.ShowScoresTimeAttack) {
         // Mirrors the classic branch on the time attack list and file.
         if (!name.equals("")) {
            final int size = timeAttackScores.size();
            for (int k = 0; k < size; ++k) {
               final int val = Integer.parseInt(timeAttackScores.get(k).getSecond());
               if (val < score) {
                  nameInserted = true;
                  truncName = name;
                  if (truncName.length() > 15)
                     truncName = name.substring(0, 15);
                  timeAttackScores.add(k, new Pair<String, String>(truncName, "" + score));
                  break;
               }
            }
            
            if (!nameInserted) {
               truncName = name;
               if (truncName.length() > 15)
                  truncName = name.substring(0, 15);
               timeAttackScores.add(new Pair<String, String>(truncName, "" + score));
            }
            
            final int newSize = timeAttackScores.size();
            if (newSize > 5) {
               timeAttackScores.remove(newSize-1);
            }

            saveScores();
         }         
      }
   }
   
// Fields ------------------------------------------------------------
   private Game game;   
   /**
    * Used only to translate the prompt text.
    */
   private GameAssets translator;
   private BitmapFont font;
   /**
    * input keeps each list highest first by inserting in rank order and trims it to five rows.
    */
   private ArrayList<Pair<String, String> > classicScores;
   private ArrayList<Pair<String, String> > timeAttackScores;   
   /**
    * The score just achieved, compared with the saved lists and stored by input.
    */
   private int score;
   private TextureRegion scoreBoardRegion;
   private TextureRegion classicButtonRegion;
   private TextureRegion timeAttackButtonRegion;
   private TextureRegion classicTabRegion;
   private TextureRegion timeAttackTabRegion;
   private TextureRegion backgroundRegion;
   /**
    * Set at the end of the constructor's mode branch; draw does nothing while false.
    */
   private boolean ready = false;
   /**
    * Drawn between each name and its points.
    */
   String separator = ":";
   private Vector2 listOrigin;
   /**
    * Vertical spacing in pixels between score rows.
    */
   private int rowHeight;
   
}
