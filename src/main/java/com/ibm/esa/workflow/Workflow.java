package com.ibm.esa.workflow;

/**
 * Runs its tasks in order on a case that its trigger accepts, telling the catch-all of each task's
 * outcome and the validator of the run's.
 */
public class Workflow {

    private final ITrigger trigger;
    private final ITask[] tasks;
    private final ICatchAll catchAll;
    private final IValidator validator;

    public Workflow(ITrigger trigger, ITask[] tasks, ICatchAll catchAll, IValidator validator) {
        this.trigger = trigger;
        this.tasks = tasks;
        this.catchAll = catchAll;
        this.validator = validator;
    }

    /**
     * @return null when the trigger turns the case down, else whether every task succeeded
     */
    public Boolean run(ICaseContext context) {
        if (!trigger.trigger(context)) {
            return null;
        }
        boolean result = true;
        Throwable thrown = null;
        for (ITask task : tasks) {
            try {
                result = task.apply(context);
            } catch (RuntimeException e) {
                result = false;
                thrown = e;
            }
            catchAll.onTaskComplete(result, thrown, context);
            if (!result) {
                break;
            }
        }
        validator.onWorkflowComplete(result, thrown, context);
        return result;
    }
}
