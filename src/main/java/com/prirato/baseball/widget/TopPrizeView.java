/*
 * Displays one prize entry as an icon or winner picture, a dollar amount, a title and a place
 * label. The child views are looked up once when inflation finishes. bindPrize then picks a
 * binder: a prize with exactly one winner gets the winner layout, and any other prize is bound by
 * its PrizeType. Images load asynchronously through Ion, and the amount and place texts come from
 * ChallengeDisplayUtils.
 */
package com.prirato.baseball.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirato.baseball.R;
import com.prirato.baseball.model.Prize;
import com.prirato.baseball.util.ChallengeDisplayUtils;
import com.koushikdutta.ion.Ion;

public class TopPrizeView extends LinearLayout {
  /**
   * These child views are found by id in onFinishInflate and stay null until then, so bindPrize
   * works only after inflation from a layout that holds these ids.
   */
  ImageView iconView;
  CircleImageView winnerIconView;
  TextView amountView;
  TextView titleView;
  TextView placeView;

  public TopPrizeView(Context context) {
    super(context);
  }

  public TopPrizeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TopPrizeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TopPrizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    this.iconView = findViewById(R.id.top_prize_icon);
    this.winnerIconView = findViewById(R.id.top_prize_winner_icon);
    this.amountView = findViewById(R.id.top_prize_amount);
    this.titleView = findViewById(R.id.top_prize_title);
    this.placeView = findViewById(R.id.top_prize_places);
  }

  /**
   * When ImageUrl is empty, no load starts and the icon keeps whatever drawable it already held.
   * The amount and title views are set to GONE and cleared when their text is empty, so they take
   * no layout space.
   */
  private void bindPrizePrize(Prize prize) {
    if(!TextUtils.isEmpty(prize.ImageUrl)) {
      Ion.with(iconView)
          .placeholder(R.drawable.ic_trophy_green)
          .error(R.drawable.ic_trophy_green)
          .load(prize.ImageUrl);
    }

    String prizeDollar = ChallengeDisplayUtils.getPrizeDollarDisplay(prize);
    if(!TextUtils.isEmpty(prizeDollar)) {
      amountView.setVisibility(View.VISIBLE);
      amountView.setText(prizeDollar);
    } else {
      amountView.setVisibility(View.GONE);
      amountView.setText("");
    }
    if(!TextUtils.isEmpty(prize.Title)) {
      titleView.setVisibility(View.VISIBLE);

      titleView.setText(prize.Title);
    } else {
      titleView.setVisibility(View.GONE);
      titleView.setText("");
    }
    placeView.setText(ChallengeDisplayUtils.getPrizePlaceDisplay(getContext(), prize));
  }

  private void bindDollarPrize(Prize prize) {
    if(!TextUtils.isEmpty(prize.ImageUrl)) {
      Ion.with(iconView)
          .placeholder(R.drawable.ic_trophy_green)
          .error(R.drawable.ic_trophy_green)
          .load(prize.ImageUrl);
    }
    // Unlike the other binders, this one always shows the amount, even when the formatted dollar
    // text is empty.
    amountView.setVisibility(View.VISIBLE);
    amountView.setText(ChallengeDisplayUtils.getPrizeDollarDisplay(prize));
    if(!TextUtils.isEmpty(prize.Title)) {
      titleView.setText(prize.Title);
      titleView.setVisibility(View.VISIBLE);
    } else {
      titleView.setText("");
      titleView.setVisibility(View.GONE);
    }
    placeView.setText(ChallengeDisplayUtils.getPrizePlaceDisplay(getContext(), prize));
  }

  private void bindVirtualPrize(Prize prize) {
    if(!TextUtils.isEmpty(prize.ImageUrl)) {
      Ion.with(iconView)
          .placeholder(R.drawable.ic_trophy_green)
          .error(R.drawable.ic_trophy_green)
          .load(prize.ImageUrl);
    }
    String prizeDollar = ChallengeDisplayUtils.getPrizeDollarDisplay(prize);
    if(!TextUtils.isEmpty(prizeDollar)) {
      amountView.setVisibility(View.VISIBLE);
      amountView.setText(prizeDollar);
    } else {
      amountView.setVisibility(View.GONE);
      amountView.setText("");
    }
    if(!TextUtils.isEmpty(prize.Title)) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(prize.Title);
    } else {
      titleView.setVisibility(View.GONE);
      titleView.setText("");
    }
    placeView.setText(ChallengeDisplayUtils.getPrizePlaceDisplay(getContext(), prize));
  }

  private void bindWinnerPrize(Prize prize) {
    // With no winners, this returns without touching any view.
    if (prize.Winners == null || prize.Winners.size() == 0) {
      return;
    }
    // This method shows the winner's picture in place of the icon; bindPrize shows the icon again
    // for the other prizes.
    iconView.setVisibility(View.GONE);
    winnerIconView.setVisibility(View.VISIBLE);
    Prize.Winner winner = prize.Winners.get(0);
    // The picture URL's literal "[0]" token is replaced by the img140 string resource. A null URL
    // is passed to Ion as an empty string instead of null.
    String picUrl = winner.picUrl != null ? winner.picUrl.replace("[0]", getContext().getString(R.string.img140)) : "";
    Ion.with(winnerIconView)
        .placeholder(R.drawable.no_pic)
        .error(R.drawable.no_pic)
        .load(picUrl);
    // Only texts are set here, so the amount and title views keep the visibility from the previous
    // bind. The title shows the first winner's team name, not the prize title.
    amountView.setText(ChallengeDisplayUtils.getPrizeDollarDisplay(prize));
    titleView.setText(winner.teamName);
    placeView.setText(ChallengeDisplayUtils.getPrizePlaceDisplay(getContext(), prize));
  }

  public void bindPrize(Prize prize) {
    // Exactly one winner switches to the winner layout; two or more winners fall through and are
    // bound by PrizeType. A PrizeType other than 1, 2 or 3 leaves the texts unchanged.
    if(prize.Winners != null && prize.Winners.size() == 1) {
      bindWinnerPrize(prize);
      return;
    }
    // This restores the icon layout, because an earlier winner bind on the same view hid iconView
    // and showed winnerIconView.
    iconView.setVisibility(View.VISIBLE);
    winnerIconView.setVisibility(View.GONE);

    switch (prize.PrizeType) {
    case Prize.TYPE_PRIZE:
      bindPrizePrize(prize);
      break;
    case Prize.TYPE_VIRTUAL:
      bindVirtualPrize(prize);
      break;
    case Prize.TYPE_DOLLAR:
      bindDollarPrize(prize);
      break;
    }
  }
}
