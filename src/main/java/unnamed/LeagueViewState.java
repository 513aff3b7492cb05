package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter;

/**
 * Moxy view state for LeagueView. Each call is wrapped in a command and handed to the command
 * buffer, then forwarded to every attached view. Views attached later receive the buffered
 * commands.
 */
public class LeagueViewState extends MvpViewState<LeagueView> implements LeagueView {
   @Override
   public void showDeleteConfirmation(LeaguePresenter.Offer offer) {
      ShowDeleteConfirmationCommand command = new ShowDeleteConfirmationCommand(offer);
      // beforeApply runs even when no view is attached, so the command's strategy alone decides
      // whether it is kept for later views. This one uses the skip strategy, so it is dropped.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showDeleteConfirmation(offer);
         }

         // afterApply is reached only when a view is attached; with no views the command stops at
         // beforeApply.
         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void setFeatures(int userId, int barNum, List<LeaguePresenter.Offer> specialOffers) {
      SetFeaturesCommand command = new SetFeaturesCommand(userId, barNum, specialOffers);
      // Add-to-end-single strategy: a new setFeatures call replaces the buffered one, so a late
      // view gets only the newest user id, bar number and offers.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).setFeatures(userId, barNum, specialOffers);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showPaidShifts() {
      ShowPaidShiftsCommand command = new ShowPaidShiftsCommand();
      // Skip strategy: if no view is attached this call is lost, not replayed on attach.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showPaidShifts();
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showBuyConfirmation(LeaguePresenter.Offer
         offer) {
      ShowBuyConfirmationCommand command = new ShowBuyConfirmationCommand(offer);
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showBuyConfirmation(offer);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showError(ErrorCodes.ErrorInfo error) {
      ShowErrorCommand command = new ShowErrorCommand(error);
      // Shares the show_error tag with the String overload, but both use the skip strategy, so
      // neither error is buffered.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showError(error);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showLoadingProgress() {
      ShowLoadingProgressCommand command = new ShowLoadingProgressCommand();
      // Show and hide share one tag, and the tag strategy removes older commands with that tag, so
      // only the last of the two is replayed. Example: show, hide, show leaves just show.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showLoadingProgress();
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void setStatistic(LeaguePresenter.OrderScores orderScores) {
      SetStatisticCommand command = new SetStatisticCommand(orderScores);
      // Only the latest statistic is buffered; earlier ones are replaced.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).setStatistic(orderScores);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void hideLoadingProgress() {
      HideLoadingProgressCommand command = new HideLoadingProgressCommand();
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).hideLoadingProgress();
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void close() {
      CloseCommand command = new CloseCommand();
      // Skip strategy: a close requested with no view attached is never delivered.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).close();
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showMessageBox() {
      ShowMessageBoxCommand command = new ShowMessageBoxCommand();
      // Paired with hideMessageBox through a shared tag, so a late view sees only whichever of the
      // two came last.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showMessageBox();
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void hideMessageBox() {
      HideMessageBoxCommand command = new HideMessageBoxCommand();
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).hideMessageBox();
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showDialogError(int message) {
      // The int argument ends up in the command's code field.
      ShowDialogErrorCommand command = new ShowDialogErrorCommand(message);
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showDialogError(message);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showProfRatingTableDialog(int requiredPercentRating, int
         requiredProfRating, int countRegions, HashMap<Integer, List<Integer>> professionPriceMatrix) {
      // The matrix is kept by reference, not copied. The skip strategy means the command is not
      // buffered.
      ShowProfRatingTableDialogCommand command = new
            ShowProfRatingTableDialogCommand(requiredPercentRating, requiredProfRating, countRegions, professionPriceMatrix);
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showProfRatingTableDialog(requiredPercentRating, requiredProfRating, countRegions, professionPriceMatrix);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showError(String message) {
      // A String error uses ShowErrorMessageCommand, a separate command class from the ApiError
      // overload.
      ShowErrorMessageCommand command = new ShowErrorMessageCommand(message);
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showError(message);
         }

         this.viewCommands.afterApply(command);
      }
   }

   @Override
   public void showData(int flagPlace, int flagLvl, int flagPrice, int flagSumm, int
         flagPersonal, String paidShift) {
      ShowDataCommand command = new ShowDataCommand(flagPlace, flagLvl, flagPrice, flagSumm, flagPersonal, paidShift);
      // Add-to-end-single strategy: only the most recent showData arguments are replayed to a view
      // attached later.
      this.viewCommands.beforeApply(command);
      if (this.hasNotView()) {
      } else {
         Iterator iterator = this.views.iterator();

         while (iterator.hasNext()) {
            ((LeagueView) iterator.next()).showData(flagPlace, flagLvl, flagPrice, flagSumm, flagPersonal, paidShift);
         }

         this.viewCommands.afterApply(command);
      }
   }

   public class ShowLoadingProgressCommand extends
         ViewCommand<LeagueView> {
      public ShowLoadingProgressCommand() {
         // The tag, not the class, ties this to HideLoadingProgressCommand. Changing it on one
         // side alone lets stale show and hide commands both be replayed.
         super("ProfRatingView_loading_progress",
               AddToEndSingleTagStrategy.class);
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showLoadingProgress();
      }
   }

   public class HideLoadingProgressCommand extends
         ViewCommand<LeagueView> {
      public HideLoadingProgressCommand() {
         super("ProfRatingView_loading_progress",
               AddToEndSingleTagStrategy.class);
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.hideLoadingProgress();
      }
   }

   public class ShowMessageBoxCommand extends
         ViewCommand<LeagueView> {
      public ShowMessageBoxCommand() {
         // Same tag as HideMessageBoxCommand; keep the two in step.
         super("ProfRatingView_message_box", AddToEndSingleTagStrategy.class);
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showMessageBox();
      }
   }

   public class HideMessageBoxCommand extends
         ViewCommand<LeagueView> {
      public HideMessageBoxCommand() {
         super("ProfRatingView_message_box", AddToEndSingleTagStrategy.class);
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.hideMessageBox();
      }
   }

   public class ShowErrorCommand extends ViewCommand<LeagueView> {
      public final ErrorCodes.ErrorInfo error;

      public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
         // The tag is shared with ShowErrorMessageCommand; under the skip strategy it has no
         // buffering effect.
         super("show_error", SkipStrategy.class);
         this.error = error;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showError(this.error);
      }
   }

   public class ShowErrorMessageCommand
         extends ViewCommand<LeagueView> {
      public final String message;

      public ShowErrorMessageCommand(String message) {
         super("show_error", SkipStrategy.class);
         this.message = message;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showError(this.message);
      }
   }

   public class CloseCommand extends ViewCommand<LeagueView> {
      public CloseCommand() {
         super("close", SkipStrategy.class);
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.close();
      }
   }

   public class ShowDataCommand extends ViewCommand<LeagueView> {
      public final int flagPlace;
      public final int flagLvl;
      public final int flagPrice;
      public final int flagSumm;
      public final int flagPersonal;
      public final String paidShift;

      public ShowDataCommand(int flagPlace, int flagLvl, int flagPrice, int
            flagSumm, int flagPersonal, String paidShift) {
         // Replaces any earlier ShowDataCommand in the buffer, matched by class.
         super("show_data", AddToEndSingleStrategy.class);
         this.flagPlace = flagPlace;
         this.flagLvl = flagLvl;
         this.flagPrice = flagPrice;
         this.flagSumm = flagSumm;
         this.flagPersonal = flagPersonal;
         this.paidShift = paidShift;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showData(this.flagPlace, this.flagLvl, this.flagPrice,
               this.flagSumm, this.flagPersonal, this.paidShift);
      }
   }

   public class ShowProfRatingTableDialogCommand extends
         ViewCommand<LeagueView> {
      public final int requiredPercentRating;
      public final int requiredProfRating;
      public final int countRegions;
      public final HashMap<Integer, List<Integer>> professionPriceMatrix;

      public ShowProfRatingTableDialogCommand(int
            requiredPercentRating, int requiredProfRating, int countRegions,
                                       HashMap<Integer, List<Integer>> professionPriceMatrix) {
         // Not buffered: a dialog shown while detached is not reopened later.
         super("show_prof_rating_table_dialog",
               SkipStrategy.class);
         this.requiredPercentRating = requiredPercentRating;
         this.requiredProfRating = requiredProfRating;
         this.countRegions = countRegions;
         this.professionPriceMatrix = professionPriceMatrix;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showProfRatingTableDialog(this.requiredPercentRating,
               this.requiredProfRating, this.countRegions,
               this.professionPriceMatrix);
      }
   }

   public class SetFeaturesCommand extends ViewCommand<LeagueView> {
      public final int userId;
      public final int barNum;
      public final List<LeaguePresenter.Offer> specialOffers;

      public SetFeaturesCommand(int userId, int barNum, List<LeaguePresenter.Offer> specialOffers) {
         super("set_features", AddToEndSingleStrategy.class);
         this.userId = userId;
         this.barNum = barNum;
         this.specialOffers = specialOffers;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.setFeatures(this.userId, this.barNum, this.specialOffers);
      }
   }

   public class SetStatisticCommand extends ViewCommand<LeagueView> {
      public final LeaguePresenter.OrderScores orderScores;

      public SetStatisticCommand(LeaguePresenter.OrderScores orderScores) {
         super("set_statistic", AddToEndSingleStrategy.class);
         this.orderScores = orderScores;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.setStatistic(this.orderScores);
      }
   }

   public class ShowPaidShiftsCommand extends ViewCommand<LeagueView> {
      public ShowPaidShiftsCommand() {
         super("show_paid_shifts", SkipStrategy.class);
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showPaidShifts();
      }
   }

   public class ShowBuyConfirmationCommand
         extends ViewCommand<LeagueView> {
      public final LeaguePresenter.Offer offer;

      public ShowBuyConfirmationCommand(LeaguePresenter.Offer offer) {
         // Buy and delete confirmations use the skip strategy, so neither is replayed after the
         // view reattaches.
         super("show_buy_confirmation", SkipStrategy.class);
         this.offer = offer;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showBuyConfirmation(this.offer);
      }
   }

   public class
   ShowDeleteConfirmationCommand extends ViewCommand<LeagueView> {
      public final LeaguePresenter.Offer offer;

      public ShowDeleteConfirmationCommand(LeaguePresenter.Offer offer) {
         super("show_delete_confirmation", SkipStrategy.class);
         this.offer = offer;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showDeleteConfirmation(this.offer);
      }
   }

   public class ShowDialogErrorCommand extends ViewCommand<LeagueView> {
      public final int code;

      public ShowDialogErrorCommand(int code) {
         super("show_dialog_error", SkipStrategy.class);
         this.code = code;
      }

      @Override
      public void apply(LeagueView mvpView) {
         mvpView.showDialogError(this.code);
      }
   }
}
