/*
 * Holds a single QuestionnaireViewModel in a read-only property.
 */
package app.viewmodel2

class ViewModelHolder(
    val viewModel: QuestionnaireViewModel
)
