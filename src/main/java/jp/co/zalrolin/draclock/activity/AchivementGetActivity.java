/*
 * Shows one trophy, chosen by the integer id in the launching intent, with its title, description
 * and image, and for dialect trophies adds one voice button per character. onCreate finds the
 * dialect and pattern by scanning HOUGEN_FIRST_TROPHY_IDS, then gives each visible button a
 * HougenClickListener carrying the character index, dialect and pattern. All playback shares the
 * single mediaPlayer field. A click releases any earlier player before creating a new one, and
 * completion or onDestroy releases it again.
 */
package jp.co.zalrolin.draclock.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zalrolin.draclock.R;
import jp.co.zalrolin.draclock.character.Character;
import jp.co.zalrolin.draclock.model.Trophy;

/**
 * 実績獲得画面
 * インテントの実績IDのタイトル・説明・画像を表示する
 * 方言音声の実績では、キャラクターごとのボタンでその方言音声を再生する
 */
public class AchivementGetActivity extends SupportActivity implements MediaPlayer.OnCompletionListener {

    public static final String INTENT_KEY_ACHIVEMENT_ID = "intent_key_achivement_id";

    /**
     * キャラクター番号順のボタン
     */
    private static final int[] CHARACTER_BUTTON_IDS = {
            R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5 };

    /**
     * 方言ごとのパターン1の実績ID (HOUGENのid順) パターン2, 3はその次のID
     */
    private static final int[] HOUGEN_FIRST_TROPHY_IDS = { 6, 12, 17, 22 };

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achivementget);

        // A missing extra gives 0, which is below every first id, so every dialect button is
        // hidden.
        int trophyId = getIntent().getIntExtra(INTENT_KEY_ACHIVEMENT_ID, 0);
        Trophy trophy = new Trophy(trophyId);
        ((TextView) findViewById(R.id.titleTextView)).setText(trophy.getTitle());
        ((TextView) findViewById(R.id.descriptionTextView)).setText(trophy.getTrophy_description());
        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(trophy.getTrophy_image(this));

        Character.HOUGEN hougen = null;
        int pattern = 0;
        for (Character.HOUGEN area : Character.HOUGEN.values()) {
            // area.getId() indexes a four-entry array, so HOUGEN ids must stay within 0..3.
            int firstId = HOUGEN_FIRST_TROPHY_IDS[area.getId()];
            // Each dialect owns three consecutive ids. With first id 12, trophy 12 gives pattern
            // 1, 13 gives 2 and 14 gives 3, while 15 fails the upper bound.
            if (firstId <= trophyId && trophyId < firstId + 3) {
                hougen = area;
                pattern = trophyId - firstId + 1;
            }
        }

        ArrayList<String> buttonTitles = trophy.getButtonTitles();
        for (int i = 0; i < CHARACTER_BUTTON_IDS.length; i++) {
            Button button = (Button) findViewById(CHARACTER_BUTTON_IDS[i]);
            // The button index doubles as the character type. Buttons are hidden when the trophy
            // is not a dialect trophy or when there are fewer titles than buttons.
            if (hougen != null && i < buttonTitles.size()) {
                button.setText(buttonTitles.get(i));
                button.setOnClickListener(new HougenClickListener(i, hougen, pattern));
            } else {
                button.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioRelease();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        audioRelease();
    }

    private void audioRelease() {
        if (mediaPlayer != null) {
            // The listener is detached before release, and the field is nulled so that a second
            // call from onCompletion or onDestroy does nothing.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * キャラクターの方言音声を再生するボタン
     */
    private class HougenClickListener implements View.OnClickListener {
        private final int characterType;
        private final Character.HOUGEN hougen;
        private final int pattern;

        HougenClickListener(int characterType, Character.HOUGEN hougen, int pattern) {
            this.characterType = characterType;
            this.hougen = hougen;
            this.pattern = pattern;
        }

        @Override
        public void onClick(View view) {
            Character character = new Character(AchivementGetActivity.this, characterType);
            // Releasing first keeps at most one player alive, so repeated taps cut off the
            // previous voice instead of overlapping it.
            audioRelease();
            mediaPlayer = MediaPlayer.create(AchivementGetActivity.this,
                    Uri.parse(character.getHougen(AchivementGetActivity.this, hougen, pattern)));
            // On completion, this activity releases the player, so the field returns to null after
            // each voice finishes.
            mediaPlayer.setOnCompletionListener(AchivementGetActivity.this);
            mediaPlayer.start();
        }
    }
}
