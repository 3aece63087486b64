/*
 * A one-shot suspend block that shows a fixed purchase confirmation in a short snackbar on the
 * given host and completes once showSnackbar returns. Launching it calls invoke, which makes a
 * fresh instance through create with the same host and starts invokeSuspend. The label field
 * records where to resume, so a second entry only checks the result.
 */
package com.torredex.notes.ui.screens.circle;

import androidx.compose.material3.SnackbarDuration;
import androidx.compose.material3.SnackbarHostState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

final class CircleComposerPurchaseSnackbar extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
   int label;
   final SnackbarHostState snackbarHostState;

   CircleComposerPurchaseSnackbar(SnackbarHostState snackbarHostState, Continuation<? super CircleComposerPurchaseSnackbar> completion) {
      super(2, (Continuation) completion);
      this.snackbarHostState = snackbarHostState;
   }

   public final Object invokeSuspend(Object result) {
      Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // Label 0 is the first entry, and label 1 is the resumption after showSnackbar suspended.
      switch(this.label) {
      case 0:
         ResultKt.throwOnFailure(result);
         // Set before the call, so a resumption lands in case 1 instead of showing the message
         // again.
         this.label = 1;
         // actionLabel, withDismissAction and duration as the defaults: none, false, Short
         if (this.snackbarHostState.showSnackbar("Purchase successful \u2014 credits will appear shortly.", null, false, SnackbarDuration.Short, this) == coroutineSuspended) {
            return coroutineSuspended;
         }
         break;
      case 1:
         // Rethrows if the coroutine was resumed with a failure, such as cancellation while the
         // snackbar was up.
         ResultKt.throwOnFailure(result);
         break;
      default:
         throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
      return Unit.INSTANCE;
   }

   public final Continuation<Unit> create(Object value, Continuation<?> completion) {
      return (Continuation)(new CircleComposerPurchaseSnackbar(this.snackbarHostState, (Continuation<? super CircleComposerPurchaseSnackbar>) completion));
   }

   @Override
   public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
      return ((CircleComposerPurchaseSnackbar) (Object) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
   }
}
