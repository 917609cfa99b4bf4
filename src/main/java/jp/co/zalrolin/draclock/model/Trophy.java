/*
 * Maps an integer trophy id to the title, description, button labels and image shown for that
 * trophy. A Trophy holds only the id passed to its constructor. Each getter switches on that id by
 * itself, so the methods share no other state and can be called in any order. Ids without a
 * matching case give an empty string or an empty list, not an exception. The image is found at
 * call time by building a drawable resource name from the id.
 */
package jp.co.zalrolin.draclock.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class Trophy {

	// TrophyID定義
	//　ぜったい同じIDを使わないこと！！！
	private int _TrophyId;

	/**
	 * Stores the id without range checking. An id outside the cases below still builds a Trophy,
	 * but its getters return blanks.
	 */
	public Trophy(int Id) {
		_TrophyId = Id;
	}

	/**
	 * Returns the display title, or an empty string if the id has no title case.
	 */
	public String getTitle() {

		String trophy = "";
		// Only ids 1-10, 26, 33-37, 39 and 40 have titles. Id 38 has a description below but no
		// title here, so for 38 this returns "".
		switch (_TrophyId) {

		case (1):
			trophy = "はじめてのQRスキャン";
			break;

		case (2):
			trophy = "ショップ行脚初心者LV1";
			break;
		case (3):
			trophy = "ショップ行脚初心者LV2";
			break;
		case (4):
			trophy = "ショップ行脚初心者LV3";
			break;
		case (5):
			trophy = "ショップ行脚初心者LV4";
			break;
		case (6):
			trophy = "ショップ行脚初心者LV5";
			break;
		case (7):
			trophy = "ショップ行脚初心者LV6";
			break;
		case (8):
			trophy = "ショップ行脚初心者LV7";
			break;
		case (9):
			trophy = "ショップ行脚初心者LV8";
			break;
		case (10):
			trophy = "ショップ行脚初心者LV9";
			break;

		case (26):
			trophy = "はじめてのtweet";
			break;

		case (33):
			trophy = "キャラソン寧々";
			break;
		case (34):
			trophy = "キャラソン紬";
			break;
		case (35):
			trophy = "キャラソンめぐる";
			break;
		case (36):
			trophy = "キャラソン憧子";
			break;

		case (37):
			trophy = "早期予約ありがとうございます！";
			break;
		case (39):
			trophy = "お買い上げありがとうございます。";
			break;

		case (40):
			trophy = "サノバウォッチマスター";
			break;
		}
		// The empty default reaches callers unchanged; they see "" rather than null for unknown
		// ids.
		return trophy;
	}

	/**
	 * Returns the unlock condition text. This switch covers every id from 1 to 40, which is wider
	 * than getTitle's set. Any other id gives "".
	 */
	public String getTrophy_description() {

		String description = "";
		// Each case assigns once and breaks, so there is no fall-through between ids.
		switch (_TrophyId) {
		case (1):
			description = "初めてQRコードをスキャンした。(他のキャラが１キャラ使えるようになる)";
			break;
		case (2):
			description = "初めての地域の店舗のQRコードをスキャン。１回目";
			break;
		case (3):
			description = "初めての地域の店舗のQRコードをスキャン。２回目";
			break;
		case (4):
			description = "初めての地域の店舗のQRコードをスキャン。３回目";
			break;
		case (5):
			description = "初めての地域の店舗のQRコードをスキャン。４回目(特別な画像が手に入る)";
			break;
		case (6):
			description = "初めての地域の店舗のQRコードをスキャン。５回目(方言音声開放（青森１)";
			break;
		case (7):
			description = "初めての地域の店舗のQRコードをスキャン。６回目(方言音声開放（青森２)";
			break;
		case (8):
			description = "初めての地域の店舗のQRコードをスキャン。７回目(方言音声開放（青森３)";
			break;
		case (9):
			description = "初めての地域の店舗のQRコードをスキャン。８回目";
			break;
		case (10):
			description = "初めての地域の店舗のQRコードをスキャン。９回目";
			break;
		case (11):
			description = "初めての地域の店舗のQRコードをスキャン。１０回目(特別な画像が手に入る)";
			break;
		case (12):
			description = "初めての地域の店舗のQRコードをスキャン。１１回目(方言音声開放（広島１))";
			break;
		case (13):
			description = "初めての地域の店舗のQRコードをスキャン。１２回目(方言音声開放（広島２))";
			break;
		case (14):
			description = "初めての地域の店舗のQRコードをスキャン。１３回目(方言音声開放（広島３))";
			break;
		case (15):
			description = "初めての地域の店舗のQRコードをスキャン。１４回目";
			break;
		case (16):
			description = "初めての地域の店舗のQRコードをスキャン。１５回目(特別な画像が手に入る)";
			break;
		case (17):
			description = "初めての地域の店舗のQRコードをスキャン。１６回目（方言音声開放（高知１）)";
			break;
		case (18):
			description = "初めての地域の店舗のQRコードをスキャン。１７回目（方言音声開放（高知２））";
			break;
		case (19):
			description = "初めての地域の店舗のQRコードをスキャン。１８回目（方言音声開放（高知３））";
			break;
		case (20):
			description = "初めての地域の店舗のQRコードをスキャン。１９回目";
			break;
		case (21):
			description = "初めての地域の店舗のQRコードをスキャン。２０回目（特別な画像が手に入る）";
			break;
		case (22):
			description = "初めての地域の店舗のQRコードをスキャン。２１回目（方言音声開放（博多１））";
			break;
		case (23):
			description = "初めての地域の店舗のQRコードをスキャン。２２回目（方言音声開放（博多２））";
			break;
		case (24):
			description = "初めての地域の店舗のQRコードをスキャン。２３回目（方言音声開放（博多３））";
			break;
		case (25):
			description = "全地域のQRコードをスキャン（特別な画像が手に入る・音声）";
			break;
		case (26):
			description = "時刻をtweetする。(1回目（他のキャラが１キャラ使えるようになる）";
			break;
		case (27):
			description = "時刻を10回tweetした。（衣装が解除）";
			break;
		case (28):
			description = "時刻を５０回tweetした。（衣装が解除）";
			break;
		case (29):
			description = "時刻を１００回tweetした。（アラーム音声が増える）";
			break;
		case (30):
			description = "時刻を２００回tweetした。";
			break;
		case (31):
			description = "時刻を５００回tweetした。（特別な画像が手に入る）";
			break;
		case (32):
			description = "全店舗のQRコードをスキャン（特別な画像が手に入る/音声）";
			break;
		case (33):
			description = "キャラソンのコードを入力（寧々）・音声";
			break;
		case (34):
			description = "キャラソンのコードを入力（紬）・音声";
			break;
		case (35):
			description = "キャラソンのコードを入力（めぐる）・音声";
			break;
		case (36):
			description = "キャラソンのコードを入力（憧子）・音声";
			break;
		case (37):
			description = "色紙のコードを入力（寧々）（他のキャラが１キャラ使えるようになる）";
			break;
		case (38):
			description = "色紙のコードを入力（紬）（和奏が使える様になる）";
			break;
		case (39):
			description = "製品版のコードを入力（実績関係なしにDL以外のキャラクターと衣装・表情が使えるようになる）";
			break;
		case (40):
			description = "全実績の条件をクリア（特別な画像が手に入る）";
			break;
		}
		return description;
	}

	// ボタンの文言定義

	public ArrayList<String> getButtonTitles() {

		// A fresh list is built on every call, so a caller may change the result without affecting
		// later calls. Ids with no case (for example 1, 9 or 26) return an empty list.
		ArrayList<String> buttonTitles = new ArrayList<String>();
		// Labels are added in a fixed order per id, so a given id always yields the same sequence
		// and size. Id 40 yields 2 labels, 25 and 32 yield 5, and 6 yields 5.
		switch (_TrophyId) {

		// The bonus illustration label comes first for every id that has it. The ids with only
		// that one label are 5, 11, 16, 21 and 31.
		case (40):
			buttonTitles.add("ボーナスイラストを見る");
			buttonTitles.add("全裸ダウンロード");
			break;
		case (31):
			buttonTitles.add("ボーナスイラストを見る");
			break;
		case (25):
			buttonTitles.add("ボーナスイラストを見る");
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			break;
		case (21):
			buttonTitles.add("ボーナスイラストを見る");
			break;
		case (16):
			buttonTitles.add("ボーナスイラストを見る");
			break;
		case (11):
			buttonTitles.add("ボーナスイラストを見る");
			break;
		case (5):
			buttonTitles.add("ボーナスイラストを見る");
			break;

		// Ids 6-8, 12-14, 17-19 and 22-24 each give the same five character-name labels. Ids 25
		// and 32 give the bonus label followed by four of those names.
		case (6):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");

			break;
		case (7):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (8):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;

		case (12):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (13):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (14):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;

		case (17):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (18):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (19):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;

		case (22):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (23):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;
		case (24):
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			buttonTitles.add("和奏");
			break;

		case (32):
			buttonTitles.add("ボーナスイラストを見る");
			buttonTitles.add("寧々");
			buttonTitles.add("めぐる");
			buttonTitles.add("紬");
			buttonTitles.add("憧子");
			break;

		// Id 38 gets a single label that appears under no other id.
		case (38):
			buttonTitles.add("和奏ダウンロード");
			break;
		}
		// The return value is never null; an unmatched id returns the list still empty.
		return buttonTitles;
	}

	// Trophy画像の読み込み

	public Bitmap getTrophy_image(Context context) {

		// Builds the resource name from the id; for example, id 12 becomes "trophy_12", looked up
		// as a drawable in this app's package. getIdentifier returns 0 when no resource has that
		// name.
		int resId = context.getResources().getIdentifier(
				"trophy_" + _TrophyId, "drawable", context.getPackageName());
		// Decodes a new Bitmap on every call with no caching. Repeated calls for the same trophy
		// decode the image again each time.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
